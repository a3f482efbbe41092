/*
 * Runs GitWalker's main on a repository with three master commits and a side branch merged back,
 * plus result files that each name a commit pair. It checks the category printed for each file
 * under the project listed in the base file. A second test checks treeWalk's printed paths and
 * contents.
 */
package quadanix

import java.io.File

import fixtures.Fixtures._
import org.junit.Assert.assertEquals
import org.junit.Test

class GitWalkerTest {
  @Test def mainClassifiesStoredPairs(): Unit = {
    val dir = tempDir()
    val git = init(new File(dir, "repo"))
    val first = commit(git, "first", "a.c" -> "1\n")
    val second = commit(git, "second", "a.c" -> "2\n")
    val third = commit(git, "third", "a.c" -> "3\n")
    git.checkout.setCreateBranch(true).setName("side").setStartPoint(second).call
    val side = commit(git, "side", "s.c" -> "s\n")
    git.checkout.setName("master").call
    val merge = git.merge.include(side).call.getNewHead
    val res = new File(dir, "core")
    write(new File(res, "proj1/pair.result"), second.getName + " x\n" + first.getName + " y\n")
    write(new File(res, "proj1/skip.result"), third.getName + "\n" + first.getName + "\n")
    write(new File(res, "proj1/merge.result"), merge.getName + "\n" + side.getName + "\n")
    write(new File(res, "proj2/other.result"), second.getName + "\n" + first.getName + "\n")
    // main reads these static fields, so they are set before the call.
    GitWalker.LINUX_REPO = git.getRepository.getWorkTree.getPath
    GitWalker.RES_FOLDER = res.getPath
    // Only proj1 is listed, so other.result under proj2 is expected to print no line.
    GitWalker.BASE = write(new File(dir, "base"), "proj1\n").getPath

    val lines = captured(GitWalker.main(Array())).trim.split("\n").toSet
    assertEquals(Set("pair.result : match only one parent on the master branch!",
      "skip.result : Other cases", "merge.result : match a parent that was merged into current branch"), lines)
  }

  @Test def treeWalkPrintsPathsAndContents(): Unit = {
    val git = init(tempDir())
    commit(git, "files", "top.txt" -> "top content\n", "sub/inner.txt" -> "inner content\n")
    val out = captured(new GitWalker().treeWalk(git.getRepository))
    // sub/inner.txt comes before top.txt, and each path is followed by its content.
    assertEquals("sub/inner.txt\ninner content\ntop.txt\ntop content\n", out)
  }
}
