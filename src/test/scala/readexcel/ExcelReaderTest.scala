/*
 * Checks that reading a CSV project list keeps the first row of a repeated URL, drops rows named
 * as iOS or Android apps, and keeps the order.
 */
package readexcel

import java.io.File

import fixtures.Fixtures.{tempDir, write}
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.collection.JavaConverters._

class ExcelReaderTest {
  @Test def dropsRepeatedUrlsAndMobileProjects(): Unit = {
    val csv = write(new File(tempDir(), "list.csv"),
      "a,https://host/a,1\nb,https://host/a,2\nmyiOSApp,https://host/c,3\nAndroidKit,https://host/d,4\ne,https://host/e,5\n")
    val names = new ExcelReader().read(csv.getPath).asScala.map(ExcelReader.rowGetName)
    assertEquals(Seq("a", "e"), names)
  }
}
