package myLib

import java.io.{File, IOException}
import java.util

import quadanix.GitWalker
import zalrezo.{GitDiff, GitDiffParser}
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.errors.GitAPIException
import org.eclipse.jgit.errors.{AmbiguousObjectException, IncorrectObjectTypeException, RevisionSyntaxException}
import org.eclipse.jgit.lib.{ObjectId, Repository}
import org.eclipse.jgit.revwalk.RevCommit
import org.eclipse.jgit.treewalk.TreeWalk

import scala.collection.JavaConversions._

object MyGitLib {

  def main(args: Array[String]): Unit = {
    val repo = openRepository("/home/example-user/Desktop/testres/hive/")
    branches(new Git(repo))
  }

  /**
   * Reads a remote repository at 'gitURL' and stores it in a local repository at 'localPath'
   *
   * @param pathToProject
   * @param projectName
   * @param gitURL git-repository at 'gitURL' will be cloned
   * @return returns the object to the newly cloned repository at 'localPath'
   */
  @throws[GitAPIException]
  def clone(pathToProject: String, projectName: String, gitURL: String): Repository = {
    //Prepare a new folder for the cloned repository
    val localPath = new File(pathToProject + "/" + projectName)
    // File.delete removes only a file or an empty directory. A non-empty folder stays in place and
    // the clone into it may fail.
    localPath.delete

    // then clone
    System.out.println("Cloning from " + gitURL + " to " + localPath)
    var result: Git = null
    try {
      result = Git.cloneRepository
        .setURI(gitURL + ".git")
        .setDirectory(localPath)
        .call

    } catch {
      case e: GitAPIException => {
        throw e;
      }
    }
    try { // Note: the call() returns an opened repository already which needs to be closed to avoid file handle leaks!
      System.out.println("Having repository: " + result.getRepository.getDirectory)
    } finally {
      // The repository itself stays open for the caller, who closes it.
      result.getRepository.incrementOpen()
      result.close
    }

    result.getRepository
  }

  def openRepository(projectPath: String): Repository = {
    try {
      val localPath = new File(projectPath)
      val git = Git.open(localPath)
      val repo = git.getRepository
      return repo
    } catch {
      case ex: Exception => {
      }
    }
    // Any failure to open yields null, so callers must check for it.
    return null
  }

  /**
   * Finds the revision pair whose diff matches the diff stored in 'pathToDiff'
   *
   * @param git
   * @param pathToDiff
   * @param logfile
   * @param errorLogFile
   * @return
   */
  @throws[IOException]
  @throws[GitAPIException]
  def revsOfDiff(git: Git, pathToDiff: String, logfile: String, errorLogFile: String):
  util.Set[RevCommit] = {

    try {
      // From a diff file, extract a^ and b^ from diff --git a b
      val gdiffs: util.List[GitDiff] = GitDiffParser.parseFromFile(pathToDiff);

      // Both arrays follow the parsed list order, so aIndexes(k) and bIndexes(k) come from the
      // same file entry.
      val aIndexes = new Array[String](gdiffs.size())
      var i = 0
      gdiffs.foreach(diff => {
        aIndexes(i) = diff.ind.ind1;
        i += 1
      })

      val bIndexes = new Array[String](gdiffs.size())
      i = 0
      gdiffs.foreach(diff => {
        bIndexes(i) = diff.ind.ind2;
        i += 1
      })

      val repository = git.getRepository
      val aFound = walkThroughAllCommits(git, aIndexes)
      var message = printRevList(aFound)
      MyScalaLib.appendFile(logfile, message)
      val bFound = walkThroughAllCommits(git, bIndexes)
      message = printRevList(bFound)
      MyScalaLib.appendFile(logfile, message)

      val origDiff = Lib.readFile2String(pathToDiff)

      val gw = new GitWalker
      val results = new util.HashSet[RevCommit]

      // With no b candidates, every a candidate is returned unfiltered and no diffs are compared.
      if (bFound.isEmpty()) {
        // Should return a here
        return aFound
      }

      else {
        for (aHash <- aFound) {
          for (bHash <- bFound) {
            // Only the a commit of the first pair whose diff passes compareDiffs is returned, and
            // the search stops there.
            val diff = gw.getDiffTwoRevs(repository, aHash, bHash)
            if (compareDiffs(origDiff, diff)) {
              message = " Final Found : " + pathToDiff + " " + aHash.getName + " " + bHash.getName
              System.out.println(message)
              MyScalaLib.appendFile(logfile, message)
              results.add(aHash)
              return results
            }
          }
        }
      }
      repository.close()

      // Null means no pair matched. Any exception also yields null, after its message is appended
      // to errorLogFile.
      return null
    } catch {
      case e: Exception => {
        MyScalaLib.appendFile(errorLogFile, e.getMessage)
        return null
      }
    }
  }

  @throws[IOException]
  @throws[GitAPIException]
  def findOrigRev(repository: Repository, pathToDiff: Array[String], aIndx: Boolean):
  util.Set[RevCommit] = {

    // From a diff file, extract a^ and b^ from diff --git a b
    val aIndexesAll = new util.HashMap[String, Array[String]]
    pathToDiff.foreach(diffPath => {

      val gdiffs: util.List[GitDiff] = GitDiffParser.parseFromFile(diffPath);
      val aIndexes = new Array[String](gdiffs.size())
      var i = 0
      gdiffs.foreach(diff => {
        if (aIndx) {
          aIndexes(i) = diff.ind.ind1;
          System.out.println("a: " + aIndexes(i))
        } else {
          aIndexes(i) = diff.ind.ind2;
          System.out.println("b: " + aIndexes(i))
        }
        i += 1
      })
      aIndexesAll.put(diffPath, aIndexes)
    })

    // Every commit found for any diff file is added, so this holds the union of the per-file
    // results.
    val hashUnion = new util.HashSet[RevCommit]

    pathToDiff.foreach(diffPath => {
      val aFound = walkThroughAllCommits(new Git(repository), aIndexesAll.get(diffPath))
      printRevList(aFound)

      aFound.foreach(aHash => {
        hashUnion.add(aHash)
      })
    })
    // This closes the repository passed in by the caller, so it cannot be reused afterwards.
    repository.close()

    hashUnion
  }

  /**
   * An empty set produces only the separator line.
   */
  def printRevList(revlist: util.Set[RevCommit]): String = {
    var str: String = ""
    for (revCm <- revlist) {
      str += revCm.getName + "\n"
    }
    str += "=========="
    System.out.println(str)
    return str
  }

  def compareDiffs(diff1: String, diff2: String): Boolean = {
    val gdiffs1 = GitDiffParser.parseFromString(diff1);
    val gdiffs2 = GitDiffParser.parseFromString(diff2);

    return this.compareDiffs(gdiffs1, gdiffs2);
  }

  def compareDiffs(gdiffs1: util.List[GitDiff], gdiffs2: util.List[GitDiff]): Boolean = {
    // The file diffs are compared one by one: their paths, and the ids of their index lines,
    // which may be abbreviated to other lengths.
    if (gdiffs1.size() != gdiffs2.size()) return false
    gdiffs1.zip(gdiffs2).forall { case (d1, d2) =>
      d1.oldPath == d2.oldPath && d1.newPath == d2.newPath &&
        sameId(d1.ind.ind1, d2.ind.ind1) && sameId(d1.ind.ind2, d2.ind.ind2)
    }
  }

  private def sameId(id1: String, id2: String): Boolean = id1.startsWith(id2) || id2.startsWith(id1)

  def removeFromList(objID: Array[String], to_remove: String): util.Set[String] = {
    val result = new util.HashSet[String]
    for (id <- objID) {
      if (id != to_remove)
        result.add(id)
    }
    result
  }

  /**
   * Checks whether the tree of a commit contains objects with all the given abbreviated ids
   *
   * @param repository in which the revision will be searched for
   * @param hash       the commit whose tree is walked
   * @return
   */
  @throws[RevisionSyntaxException]
  @throws[AmbiguousObjectException]
  @throws[IncorrectObjectTypeException]
  @throws[IOException]
  def treeWalkFindObjectWithID(repository: Repository, hash: RevCommit,
                               idsToFind: util.Set[String], abb_size: Int): Boolean = {
    val tw: TreeWalk = new TreeWalk(repository)
    // Peeling the commit with "^{tree}" gives its root tree, which the recursive walk then
    // descends file by file.
    val tree: ObjectId = repository.resolve(hash.getName + "^{tree}")

    val treeID: Int = tw.addTree(tree)
    tw.setRecursive(true)
    var i = 0
    val found = new util.HashSet[String]
    while (tw.next) {
      // The counter goes up once per wanted id, at the first tree entry whose abbreviated id it is.
      // The walk reports success as soon as the count reaches the set's size. An empty set
      // therefore gives true at the first entry, and an empty tree gives false.
      val id = tw.getObjectId(treeID).abbreviate(abb_size).name
      if (i < idsToFind.size() && idsToFind.contains(id) && found.add(id)) {
        i += 1
      }

      if (i == idsToFind.size()) {
        return true
      }
    }
    tw.release()
    false
  }

  /**
   * Finds all revisions in a repository that correspond to the diff
   *
   * @param git   repository in which the revisions are looked for
   * @param objID hashIDs as in the diff
   * @return set of git revisions
   */
  @throws[IOException]
  @throws[GitAPIException]
  def walkThroughAllCommits(git: Git, objID: Array[String]): util.Set[RevCommit] = {
    val foundInCommits: util.Set[RevCommit] = new util.HashSet[RevCommit]

    // If one of the commits is not existing (added or deleted file), remove it
    val idsToFind = removeFromList(objID, "0000000")
    val repository = git.getRepository
    repository.resolve("HEAD")

    // Walking all refs finds commits reachable from any branch or tag, not only HEAD.
    val logs = git.log.all.call
    val it = logs.iterator()
    var i = 0
    while (it.hasNext) {
      val commit = it.next()
      if (i == 0) {
        System.out.println("Start: " + commit)
      }
      i += 1
      // The abbreviation length is taken from the first raw id, so objID must be non-empty and its
      // ids should share one length, such as 7 characters.
      val found = treeWalkFindObjectWithID(repository, commit, idsToFind, objID(0).length)
      if (found) {
        foundInCommits.add(commit)
      }
    }
    foundInCommits
  }

  def branches(git: Git) {

    val branchRefs = git.branchList.call

    println(git.log.all.call().size)


    branchRefs.map {
      ref =>
        println(ref.getName)
        println(git.log.add(
          git.getRepository.resolve(ref.getName)).call().size
        )
    }

    git.tagList().call().map {
      tag =>
    }
  }

}
