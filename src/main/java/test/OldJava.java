/*
 * Prints what showMyPower returns for 10, called on the Scala object ScalaPower through its static
 * MODULE$ singleton field.
 */
package test;

import com.zutubi.diff.PatchParseException;

import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.RevisionSyntaxException;

class OldJava {
	public static void main(String[] args) throws IOException, RevisionSyntaxException, GitAPIException, PatchParseException {
		System.out.println(ScalaPower$.MODULE$.showMyPower(10));
	}
}
