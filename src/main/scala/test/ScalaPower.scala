/*
 * Builds a comma-separated string of the integers from zero up to one below the given count.
 */
package test

object ScalaPower {
  /**
   * For example, time 3 gives "0, 1, 2", while zero or a negative time gives an empty string.
   */
  def showMyPower(time: Int) = (0 to time - 1) mkString (", ")
}
