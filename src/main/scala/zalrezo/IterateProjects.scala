/*
 * Reads the project list and, for each row, reopens the local clone when its folder exists or
 * clones it otherwise, walks it with one shared GitWalker, closes it and deletes it when cleaning
 * is on. The walker's project and pair totals are printed at the end.
 */
package zalrezo

import java.io.File

import quadanix.GitWalker
import readexcel.ExcelReader

import scala.collection.JavaConverters._

/**
 * Clones or opens each project of the list, walks it for fix pairs and prints the counts.
 */
object IterateProjects {
  def scalaMain(args: Array[String]): Unit = {
    OptParser.parse(args)
    GitWalker.setTOCLEAN(OptParser.clean())
    val gw = new GitWalker
    for (row <- new ExcelReader().read(ExcelReader.DATA).asScala) {
      val name = ExcelReader.rowGetName(row)
      val clonePath = new File(GitWalker.LOCALPATH + "/" + name)
      try {
        val repo =
          if (clonePath.exists) gw.openRepository(GitWalker.LOCALPATH, name)
          else gw.clone(name, ExcelReader.rowGetURL(row))
        gw.simpleWalk(repo, row)
        repo.close()
        if (GitWalker.TOCLEAN) GitWalker.removeDirectory(clonePath)
      } catch {
        // Catching per row lets the loop go on to the next project after any exception.
        case e: Exception => println("Skipping " + name + ": " + e)
      }
    }
    println("Number of projects: " + gw.getNumberProjs)
    println("Number of pairs: " + gw.getNumberRevs)
  }
}
