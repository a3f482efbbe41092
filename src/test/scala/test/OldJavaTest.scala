/*
 * Checks that OldJava's main prints the numbers 0 through 9, comma-separated.
 */
package test

import fixtures.Fixtures.captured
import org.junit.Assert.assertEquals
import org.junit.Test

class OldJavaTest {
  @Test def printsScalaPowerFromJava(): Unit =
    assertEquals("0, 1, 2, 3, 4, 5, 6, 7, 8, 9", captured(OldJava.main(Array())).trim)
}
