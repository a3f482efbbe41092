/*
 * Tests a Scala and a Java git helper library against the same checks. The checks use a repository
 * of three commits on A.java, a diff stored between its first two commits, a file that is no diff,
 * and a second repository built to hold only some of the diff's ids. checkRevsOfDiff takes each
 * library's functions as parameters, so both run identical assertions. A separate test checks
 * per-branch commit counts.
 */
package myLib

import java.io.File
import java.util

import fixtures.Fixtures._
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.Repository
import org.eclipse.jgit.revwalk.RevCommit
import org.junit.Assert.{assertEquals, assertFalse, assertNull, assertTrue}
import org.junit.Test
import quadanix.{GitWalker, MyGitLib => JavaGitLib}

import scala.collection.JavaConverters._

class MyGitLibTest {
  private val dir = tempDir()
  private val git = init(new File(dir, "repo"))
  private val first = commit(git, "first", "A.java" -> "1\n", "B.txt" -> "b\n")
  private val second = commit(git, "second", "A.java" -> "2\n")
  commit(git, "third", "A.java" -> "3\n")
  /**
   * The stored diff runs from first to second, changing A.java from "1" to "2".
   */
  private val diffFile = write(new File(dir, "stored.diff"),
    new GitWalker().getDiffTwoRevs(git.getRepository, first, second)).getPath
  private val notADiff = write(new File(dir, "notes.diff"), "just some notes\n").getPath
  // Holds the stored diff's pre-image id twice and no post-image id; then a commit that holds both,
  // whose diff to the first has the stored diff's one file but other content; then one that holds
  // only the post-image id.
  private val other = init(new File(dir, "other"))
  private val twoFilesOneId = commit(other, "one", "A.java" -> "x\n", "B.txt" -> "1\n", "C.txt" -> "1\n")
  commit(other, "two", "A.java" -> "2\n")
  other.rm.addFilepattern("B.txt").addFilepattern("C.txt").call
  other.commit.setMessage("three").call

  /**
   * Gives each call its own Git handle on the same work tree.
   */
  private def reopen() = Git.open(git.getRepository.getWorkTree)

  private def checkRevsOfDiff(revsOfDiff: (Git, String, String, String) => util.Set[RevCommit],
                              findOrigRev: (Array[String], Boolean) => util.Set[RevCommit],
                              treeWalkFind: (Repository, RevCommit, util.Set[String], Int) => Boolean,
                              clone: (String, String, String) => Repository): Unit = {
    val log = new File(tempDir(), "log").getPath
    val errorLog = new File(tempDir(), "errors").getPath
    assertEquals(util.Collections.singleton(first), revsOfDiff(reopen(), diffFile, log, errorLog))
    assertTrue(Lib.readFile2String(log).contains(" Final Found : " + diffFile + " " + first.getName + " " + second.getName))
    // The Boolean picks the side of the pair: true yields the diff's parent commit, first; false
    // yields its child, second.
    assertEquals(util.Collections.singleton(first), findOrigRev(Array(diffFile), true))
    assertEquals(util.Collections.singleton(second), findOrigRev(Array(diffFile), false))

    // Text without diff entries yields null, and the text is written to the error log.
    assertNull(revsOfDiff(reopen(), notADiff, log, errorLog))
    assertTrue(Lib.readFile2String(errorLog).contains("just some notes"))

    assertFalse(treeWalkFind(other.getRepository, twoFilesOneId, new util.HashSet(util.Arrays.asList("d00491f", "0cfbf08")), 7))
    // Commit two holds both ids, but its diff to one differs from the stored diff, so the search
    // still yields null.
    assertNull(revsOfDiff(Git.open(other.getRepository.getWorkTree), diffFile, log, errorLog))

    // The clone is handed over open, and the caller's close releases its files.
    val clones = tempDir()
    val repo = clone(clones.getPath, "c", git.getRepository.getWorkTree + "/")
    assertEquals(3, new Git(repo).log.call.asScala.size)
    repo.close()
    // Zero open files shows that closing the returned repository released everything the clone
    // held.
    assertEquals(0, openFiles(clones))
  }

  @Test def scalaRevsOfDiffFindsTheStoredDiffsCommits(): Unit =
    checkRevsOfDiff(MyGitLib.revsOfDiff, (paths, a) => MyGitLib.findOrigRev(reopen().getRepository, paths, a),
      MyGitLib.treeWalkFindObjectWithID, MyGitLib.clone)

  @Test def javaRevsOfDiffFindsTheStoredDiffsCommits(): Unit =
    checkRevsOfDiff(JavaGitLib.revsOfDiff, (paths, a) => JavaGitLib.findOrigRev(reopen().getRepository, paths, a),
      JavaGitLib.treeWalkFindObjectWithID, JavaGitLib.clone)

  @Test def branchesCountsCommitsPerBranch(): Unit = {
    git.checkout.setCreateBranch(true).setName("side").setStartPoint(first).call
    commit(git, "on side", "C.txt" -> "c\n")
    // side starts at first and adds one commit, so it counts 2 against master's 3.
    assertEquals("4\nrefs/heads/master\n3\nrefs/heads/side\n2\n", captured(MyGitLib.branches(git)))
  }
}
