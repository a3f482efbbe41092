/*
 * Feeds parseFromString a diff with new, deleted, binary, mode-only and modified entries and
 * checks the parsed paths and index ids. It then feeds texts that break the grammar and checks
 * that each raises ParserDiffException naming the bad part.
 */
package zalrezo

import org.junit.Assert.{assertEquals, assertTrue, fail}
import org.junit.Test

import scala.collection.JavaConverters._

class GitDiffParserTest {
  private def parse(text: String) = GitDiffParser.parseFromString(text).asScala.toList

  @Test def readsEveryKindOfEntry(): Unit = {
    // "--- not a header" is taken as the single removed line of old.c's hunk "@@ -1 +0,0 @@",
    // because a missing count defaults to 1 and pending hunk lines are checked before any header
    // pattern. The icon.png entry puts its Binary line after "+++".
    val diff =
      """diff --git a/new.c b/new.c
        |new file mode 100644
        |index 0000000..1111111
        |--- /dev/null
        |+++ b/new.c
        |@@ -0,0 +1,2 @@
        |+int a;
        |+int b;
        |\ No newline at end of file
        |diff --git a/old.c b/old.c
        |deleted file mode 100644
        |index 2222222..0000000
        |--- a/old.c
        |+++ /dev/null
        |@@ -1 +0,0 @@
        |--- not a header
        |diff --git a/logo.png b/logo.png
        |index 3333333..4444444 100644
        |Binary files a/logo.png and b/logo.png differ
        |diff --git a/icon.png b/icon.png
        |index 7777777..8888888 100644
        |--- a/icon.png
        |+++ b/icon.png
        |Binary files differ
        |diff --git a/run.sh b/run.sh
        |old mode 100644
        |new mode 100755
        |diff --git a/x.c b/x.c
        |index 5555555..6666666 100644
        |--- a/x.c
        |+++ b/x.c
        |@@ -3,2 +3 @@ int main()
        |-a
        | b
        |""".stripMargin
    // run.sh has no index line, so its ids stay empty.
    assertEquals(List(
      GitDiff("new.c", "new.c", GitDiffIndex("0000000", "1111111")),
      GitDiff("old.c", "old.c", GitDiffIndex("2222222", "0000000")),
      GitDiff("logo.png", "logo.png", GitDiffIndex("3333333", "4444444")),
      GitDiff("icon.png", "icon.png", GitDiffIndex("7777777", "8888888")),
      GitDiff("run.sh", "run.sh", GitDiffIndex("", "")),
      GitDiff("x.c", "x.c", GitDiffIndex("5555555", "6666666"))), parse(diff))
    assertEquals(Nil, parse(""))
  }

  @Test def rejectsTextThatIsNoDiff(): Unit = {
    val header = "diff --git a/x b/x\nindex 1111111..2222222\n--- a/x\n+++ b/x\n"
    // Each pair holds a bad text and a fragment its message must contain. "+c" comes after the
    // hunk's counts reach zero. The last text fails because "diff --git" is refused between "---"
    // and "+++".
    for ((text, bad) <- Seq(
      "hello\n" -> "hello",
      header + "@@ -1 +1 @@\n-a\n+b\n+c\n" -> "+c",
      header + "@@ -1,2 +1 @@\n-a\n" -> "ends inside",
      "diff --git a/x b/x\n--- a/x\ndiff --git a/y b/y\n" -> "diff --git a/y")) {
      try {
        parse(text)
        fail("parsed: " + text)
      } catch {
        case e: ParserDiffException => assertTrue(e.getMessage, e.getMessage.contains(bad))
      }
    }
  }
}
