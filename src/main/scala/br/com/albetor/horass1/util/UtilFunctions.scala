package br.com.albetor.horass1.util

object UtilFunctions {
  
  // Parses "key=value|key=value" pairs; falls back to empty NEName/controlObjName when nothing matches
  def str2map(input: String): Map[String, String] = {
    // Values end at the first non-word character; for a repeated key the last value wins.
    val m = """(\w+)=(\w*)[|]*""".r.findAllIn(input).matchData.map { i => (i.group(1), i.group(2))}.toMap
    if (m.isEmpty) {
      Map("NEName" -> "", "controlObjName" -> "")
    } else {
      m
    }
  }
  
}
