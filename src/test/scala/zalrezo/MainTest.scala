/*
 * Runs Main end to end on a CSV list of local repositories: one with fix commits, one without, a
 * repeated URL and an Android-named row. It checks the pair files written for the fixes project,
 * their split by whether a changed path holds "test", that plain leaves no clone or results, and
 * that no clone file stays open.
 */
package zalrezo

import java.io.File

import fixtures.Fixtures._
import myLib.Lib
import org.junit.Assert.{assertEquals, assertFalse, assertTrue}
import org.junit.Test
import quadanix.GitWalker

class MainTest {
  @Test def minesFixPairsOfTheListedProjects(): Unit = {
    val dir = tempDir()
    val fixes = init(new File(dir, "fixes.git"))
    val start = commit(fixes, "initial", "src/Main.java" -> "1\n")
    val nullCheck = commit(fixes, "fix null check", "src/Main.java" -> "2\n")
    val crash = commit(fixes, "fix crash", "src/Main.java" -> "3\n", "test/MainTest.java" -> "t\n")
    commit(fixes, "fix typo in docs", "README" -> "docs\n")
    commit(init(new File(dir, "plain.git")), "add file", "a.txt" -> "a\n")
    val base = dir.getPath + "/"
    // The again row repeats the fixes URL and android-app is a mobile name, so only fixes and
    // plain are expected to be walked.
    val csv = write(new File(dir, "list.csv"), s"fixes,${base}fixes,1\nplain,${base}plain,1\n" +
      s"again,${base}fixes,1\nandroid-app,${base}other,1\n")
    GitWalker.setLOCALPATH(base + "clones")
    GitWalker.setLOCALRESULT(base + "results")

    val out = captured(Main.main(Array("--debug", csv.getPath)))
    val results = base + "results/fixes/fixes"
    def pair(parent: org.eclipse.jgit.revwalk.RevCommit, child: org.eclipse.jgit.revwalk.RevCommit) =
      parent.getName + " " + child.getName + "\n"
    assertEquals(pair(nullCheck, crash) + pair(start, nullCheck), Lib.readFile2String(results + ".res"))
    assertEquals(base + "fixes", Lib.readFile2String(results + ".projecturl"))
    // crash adds test/MainTest.java, so its pair lands in .withunittest, while nullCheck touches
    // only src/Main.java.
    assertEquals(pair(nullCheck, crash), Lib.readFile2String(results + ".withunittest"))
    assertEquals(pair(start, nullCheck), Lib.readFile2String(results + ".withoutunittest"))
    assertFalse(new File(base + "results/plain").exists || new File(base + "clones/plain").exists)
    assertTrue(out, out.contains("Child commit:" + crash.getName))
    assertTrue(out, out.contains("Number of projects: 1\nNumber of pairs: 2"))
    assertEquals(0, openFiles(new File(base + "clones")))
  }
}
