package zalrezo

/**
 * The two ids of an "index A..B" line; both empty where an entry has no such line.
 */
case class GitDiffIndex(ind1: String, ind2: String)

/**
 * One file entry of a git diff: its old and new path, as named by "diff --git a/X b/Y".
 */
case class GitDiff(oldPath: String, newPath: String, ind: GitDiffIndex)
