/*
 * Checks that getElasticData takes the requested keys from the _source of the first hit only,
 * returns an empty map when there are no hits, and throws NoSuchElementException when a requested
 * key is missing.
 */
package br.com.albetor.horass1.service

import org.junit.Assert._
import org.junit.Test

class ElasticsearchServiceTest {

  @Test def elasticDataReadsRequestedKeysOfFirstHit(): Unit = {
    val response = """{"hits":{"hits":[{"_source":{"bsc_name":"BSCSP01","site_name":"SPCAP","x":"1"}},{"_source":{"bsc_name":"OTHER"}}]}}"""
    assertEquals(Map("bsc_name" -> "BSCSP01", "site_name" -> "SPCAP"),
      ElasticsearchService.getElasticData(response, List("bsc_name", "site_name")))
    assertEquals(Map.empty, ElasticsearchService.getElasticData("""{"hits":{"hits":[]}}""", List("bsc_name")))
    assertThrows(classOf[NoSuchElementException], () => ElasticsearchService.getElasticData(response, List("rnc_name")))
  }
}
