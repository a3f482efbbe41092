package zalrezo

/**
 * Raised by GitDiffParser on text that is not a git diff.
 */
class ParserDiffException(message: String) extends Exception(message)
