package myLib

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import scala.collection.JavaConverters._

object Lib {
  /**
   * The lines of a text file, without their line breaks.
   */
  def readFile2Lines(file: File): Array[String] =
    Files.readAllLines(file.toPath, StandardCharsets.UTF_8).asScala.toArray

  /**
   * The whole content of a text file, unchanged.
   */
  def readFile2String(path: String): String =
    new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
}
