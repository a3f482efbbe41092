// Stand-in for the zutubi diff library's PatchParseException, which no registry serves:
// only the checked exception that zalrezo.Main and test.OldJava name in their throws clauses.
package com.zutubi.diff

class PatchParseException(message: String) extends Exception(message)
