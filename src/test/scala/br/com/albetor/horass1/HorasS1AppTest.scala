/*
 * Checks that starting the application with only one argument throws a RuntimeException saying no
 * alarm type or target system was given.
 */
package br.com.albetor.horass1

import org.junit.Assert._
import org.junit.Test

class HorasS1AppTest {

  @Test def fewerThanTwoArgumentsStop(): Unit = {
    val e = assertThrows(classOf[RuntimeException], () => HorasS1App.main(Array("nokia")))
    assertEquals("No alarm type/target system informed!", e.getMessage)
  }
}
