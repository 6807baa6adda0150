/*
 * Entry point: takes an alarm type and a target system from the first two arguments, then hands
 * them to Runner with a local Spark setup.
 */
package br.com.albetor.horass1

import org.apache.spark.SparkConf

object HorasS1App extends App {
  // With fewer than two arguments it fails before any Spark configuration is built.
  if(args.length < 2) throw new RuntimeException("No alarm type/target system informed!")
  val (alarmType, target) = (args(0),args(1))
  // local[*] runs Spark on this machine with one worker thread per logical core.
  Runner.run(new SparkConf().setAppName("test").setMaster("local[*]"), alarmType, target)
}
