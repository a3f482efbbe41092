package myLib

import java.io.File
import java.util

import fixtures.Fixtures._
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.revwalk.RevCommit
import org.junit.Assert.{assertEquals, assertNull, assertTrue}
import org.junit.Test
import quadanix.{GitWalker, MyGitLib => JavaGitLib}

class MyGitLibTest {
  private val dir = tempDir()
  private val git = init(new File(dir, "repo"))
  private val first = commit(git, "first", "A.java" -> "1\n", "B.txt" -> "b\n")
  private val second = commit(git, "second", "A.java" -> "2\n")
  commit(git, "third", "A.java" -> "3\n")
  private val diffFile = write(new File(dir, "stored.diff"),
    new GitWalker().getDiffTwoRevs(git.getRepository, first, second)).getPath
  private val notADiff = write(new File(dir, "notes.diff"), "just some notes\n").getPath

  private def reopen() = Git.open(git.getRepository.getWorkTree)

  private def checkRevsOfDiff(revsOfDiff: (Git, String, String, String) => util.Set[RevCommit],
                              findOrigRev: (Array[String], Boolean) => util.Set[RevCommit]): Unit = {
    val log = new File(tempDir(), "log").getPath
    val errorLog = new File(tempDir(), "errors").getPath
    assertEquals(util.Collections.singleton(first), revsOfDiff(reopen(), diffFile, log, errorLog))
    assertTrue(Lib.readFile2String(log).contains(" Final Found : " + diffFile + " " + first.getName + " " + second.getName))
    assertEquals(util.Collections.singleton(first), findOrigRev(Array(diffFile), true))
    assertEquals(util.Collections.singleton(second), findOrigRev(Array(diffFile), false))

    assertNull(revsOfDiff(reopen(), notADiff, log, errorLog))
    assertTrue(Lib.readFile2String(errorLog).contains("just some notes"))
  }

  @Test def scalaRevsOfDiffFindsTheStoredDiffsCommits(): Unit =
    checkRevsOfDiff(MyGitLib.revsOfDiff, (paths, a) => MyGitLib.findOrigRev(reopen().getRepository, paths, a))

  @Test def javaRevsOfDiffFindsTheStoredDiffsCommits(): Unit =
    checkRevsOfDiff(JavaGitLib.revsOfDiff, (paths, a) => JavaGitLib.findOrigRev(reopen().getRepository, paths, a))

  @Test def branchesCountsCommitsPerBranch(): Unit = {
    git.checkout.setCreateBranch(true).setName("side").setStartPoint(first).call
    commit(git, "on side", "C.txt" -> "c\n")
    assertEquals("4\nrefs/heads/master\n3\nrefs/heads/side\n2\n", captured(MyGitLib.branches(git)))
  }
}
