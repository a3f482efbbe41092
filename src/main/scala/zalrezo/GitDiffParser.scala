package zalrezo

import java.util

import myLib.{Lib, MyScalaLib}
import org.eclipse.jgit.revwalk.RevCommit

import scala.collection.JavaConverters._

/**
 * Parses diffs as "git diff" and JGit's DiffFormatter print them.
 */
object GitDiffParser {
  private val DiffStart = """diff --git a/(.*) b/(.*)""".r
  private val Extended = """(?:old mode|new mode|deleted file mode|new file mode|similarity index|dissimilarity index|rename from|rename to|copy from|copy to) .*"""
  private val IndexLine = """index ([0-9a-f]+)\.\.([0-9a-f]+)(?: \d+)?""".r
  private val Binary = """Binary files .*differ"""
  private val OldFile = """--- (?:a/.*|/dev/null)"""
  private val NewFile = """\+\+\+ (?:b/.*|/dev/null)"""
  private val Hunk = """@@ -\d+(?:,(\d+))? \+\d+(?:,(\d+))? @@.*""".r

  // Where the parser stands: before an entry, in its header, between "---" and "+++", or in its hunks.
  private val Start = 0
  private val Header = 1
  private val Minus = 2
  private val Hunks = 3

  def parseFromFile(path: String): util.List[GitDiff] = parseFromString(Lib.readFile2String(path))

  def parseFromString(text: String): util.List[GitDiff] = {
    val diffs = new util.ArrayList[GitDiff]
    var state = Start
    // Lines still due in the current hunk, from its "@@ -a,b +c,d @@" counts.
    var oldLeft = 0
    var newLeft = 0
    val lines = if (text.isEmpty) Array[String]() else text.split("\n")
    for (raw <- lines) {
      val line = raw.stripSuffix("\r")
      val first = line.headOption.getOrElse(' ')
      if (oldLeft > 0 || newLeft > 0) {
        if (first == ' ' && oldLeft > 0 && newLeft > 0) { oldLeft -= 1; newLeft -= 1 }
        else if (first == '-' && oldLeft > 0) oldLeft -= 1
        else if (first == '+' && newLeft > 0) newLeft -= 1
        else if (first != '\\') throw new ParserDiffException("Unexpected line in hunk: " + line)
      } else line match {
        case DiffStart(a, b) if state != Minus =>
          diffs.add(GitDiff(a, b, GitDiffIndex("", "")))
          state = Header
        case IndexLine(a, b) if state == Header =>
          diffs.set(diffs.size - 1, diffs.get(diffs.size - 1).copy(ind = GitDiffIndex(a, b)))
        case _ if state == Header && line.matches(Extended) =>
        // git prints it in the header, JGit after "+++".
        case _ if (state == Header || state == Hunks) && line.matches(Binary) => state = Start
        case _ if state == Header && line.matches(OldFile) => state = Minus
        case _ if state == Minus && line.matches(NewFile) => state = Hunks
        case Hunk(a, b) if state == Hunks =>
          oldLeft = Option(a).fold(1)(_.toInt)
          newLeft = Option(b).fold(1)(_.toInt)
        case _ if state == Hunks && first == '\\' =>
        case _ => throw new ParserDiffException("Not a git diff line: " + line)
      }
    }
    if (oldLeft > 0 || newLeft > 0 || state == Minus)
      throw new ParserDiffException("Diff ends inside an entry")
    diffs
  }

  /**
   * Appends "parent child" to the first file when a changed path holds "test" in any case, to the
   * second otherwise; false for an empty diff.
   */
  @throws[ParserDiffException]
  def parseAndPostProcess(diff: String, parent: RevCommit, child: RevCommit,
                          withUnitTestFile: String, withoutUnitTestFile: String): Boolean = {
    val diffs = parseFromString(diff).asScala
    if (diffs.isEmpty) return false
    val withTest = diffs.exists(d => Seq(d.oldPath, d.newPath).exists(_.toLowerCase.contains("test")))
    MyScalaLib.appendFile(if (withTest) withUnitTestFile else withoutUnitTestFile,
      parent.getName + " " + child.getName)
    true
  }
}
