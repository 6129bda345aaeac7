/*
 * A version parsed from "major.minor.patch[-description]"; description is "" when absent.
 */
package unnamed

data class Version(val major: Int, val minor: Int, val patch: Int, val description: String)
