/*
 * Checks str2map: pipe-separated pairs become a map, a later a=x-y overrides a=1 with x, and text
 * with no pairs gives NEName and controlObjName, both empty.
 */
package br.com.albetor.horass1.util

import org.junit.Assert._
import org.junit.Test

class UtilFunctionsTest {

  @Test def str2mapReadsPairsOrFallsBackToEmptyNames(): Unit = {
    assertEquals(Map("NEName" -> "", "controlObjName" -> "SGRSPCAM01"), UtilFunctions.str2map("NEName=|controlObjName=SGRSPCAM01"))
    assertEquals(Map("a" -> "x", "b" -> "2"), UtilFunctions.str2map("a=1|b=2|a=x-y"))
    assertEquals(Map("NEName" -> "", "controlObjName" -> ""), UtilFunctions.str2map("no pairs here"))
  }
}
