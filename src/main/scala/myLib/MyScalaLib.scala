package myLib

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths, StandardOpenOption}

object MyScalaLib {
  /**
   * Appends 'text' and a line break to the file at 'path', creating it when missing.
   */
  def appendFile(path: String, text: String): Unit =
    Files.write(Paths.get(path), (text + "\n").getBytes(StandardCharsets.UTF_8),
      StandardOpenOption.CREATE, StandardOpenOption.APPEND)
}
