package myLib

import java.io.File
import java.util

object MyjavaLib {
  /**
   * Adds every file under 'dir', at any depth, whose name ends with 'suffix' to 'files'.
   */
  def walk(dir: String, suffix: String, files: util.ArrayList[File]): util.ArrayList[File] = {
    val entries = new File(dir).listFiles
    if (entries != null) for (entry <- entries) {
      if (entry.isDirectory) walk(entry.getPath, suffix, files)
      else if (entry.getName.endsWith(suffix)) files.add(entry)
    }
    files
  }
}
