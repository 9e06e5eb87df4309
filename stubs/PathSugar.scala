// Stand-in for the host server's API: sugar on java.nio.file.Path.
package com.xebialabs.xlplatform.sugar

import java.io.File
import java.nio.file.{ Files, Path }

import scala.language.implicitConversions

object PathSugar {
  implicit class RichPath(val self: Path) extends AnyVal {
    def /(name: String): Path = self.resolve(name)
    def path: String          = self.toString
    def createDirectory(createParents: Boolean): Path =
      if (Files.isDirectory(self)) self
      else if (createParents) Files.createDirectories(self)
      else Files.createDirectory(self)
  }
  implicit def toFile(path: Path): File = path.toFile
}
