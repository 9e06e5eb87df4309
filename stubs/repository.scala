// Stand-in for the host server's API: an in-memory repository, each CI its properties by id.
package com.xebialabs.deployit.repository

import java.nio.file.{ Files, Path }

import scala.collection.concurrent.TrieMap

class RepositoryService {
  private val cis = TrieMap.empty[String, Map[String, String]]
  def read(id: String): Map[String, String] = cis(id)
  def children(id: String): List[String] =
    cis.keys.filter(k => k.startsWith(s"$id/") && !k.drop(id.length + 1).contains('/')).toList.sorted
  def createOrUpdate(id: String, properties: Map[String, String]): Unit = cis(id) = properties
}
object RepositoryServiceHolder { val getRepositoryService = new RepositoryService }

object WorkDirContext {
  private val workdir = new ThreadLocal[Path]
  def initWorkdir(name: String): Unit = workdir.set(Files.createTempDirectory(name))
  def clear(): Unit                   = workdir.remove()
}
