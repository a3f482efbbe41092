package zalrezo

import java.io.File

import readexcel.ExcelReader

/**
 * The arguments of zalrezo.Main: [--debug] [--clean] [projects.csv].
 */
object OptParser {
  private var debugOn = false
  private var cleanOn = false

  /**
   * Runs before anything touches GitWalker, whose folders are named after filename() when it loads.
   */
  def parse(args: Array[String]): Unit = {
    debugOn = args.contains("--debug")
    cleanOn = args.contains("--clean")
    args.filterNot(_.startsWith("--")).headOption.foreach(ExcelReader.setDATA)
  }

  /**
   * The project list's name without folder and extension.
   */
  def filename(): String = new File(ExcelReader.DATA).getName.replaceFirst("\\.[^.]*$", "")

  def debug(): Boolean = debugOn

  def clean(): Boolean = cleanOn

  def resWithUnitTest(): String = ".withunittest"

  def resWithoutUnitTest(): String = ".withoutunittest"
}
