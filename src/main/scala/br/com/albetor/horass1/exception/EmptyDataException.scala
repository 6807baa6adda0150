/*
 * Unchecked exception whose fixed message says the value is absent from elasticsearch.
 */
package br.com.albetor.horass1.exception

class EmptyDataException() extends RuntimeException ("valor não existe dentro do elasticsearch")
