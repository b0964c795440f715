package com.valbedex.bs.utils

import java.io._
import java.nio.charset.{Charset, UnsupportedCharsetException}
import java.util.zip.ZipEntry

import org.apache.commons.io.{FileUtils, FilenameUtils, IOUtils}
import org.zeroturnaround.zip.{ZipEntryCallback, ZipEntrySource, ZipUtil}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
  * usage:
  * {{{
  * import FileOpsImplicits._
  * ... = srcFile.read
  * destFile.writeBytes(...)
  * srcFile.copyFileToDir(destDir)
  * }}}
  *
  */
object FileOpsImplicits {
  /**
   * Lazy, and falls back to the platform default when UTF-8 is unavailable.
   */
  lazy val DefaultCharset: Charset =
    try {
      Charset.forName("UTF-8")
    } catch {
      case e: UnsupportedCharsetException => Charset.defaultCharset()
    }

  //// allow passing a scala function where a java FileFilter is expected
  import scala.language.implicitConversions

  implicit def func2fileFilter(func: java.io.File => Boolean): java.io.FileFilter =
    // A null function stays null, so the default filter of copyDir reaches commons-io as null,
    // which copies all files and directories.
    if (func == null) null
    else new FileFilter {
      override def accept(pathname: File): Boolean = func(pathname)
    }

  /**
   * A value class, so the wrapper is usually not allocated.
   */
  implicit final class RichFileOps(val file: File) extends AnyVal {

    //////////////////////////////////////////////////// copy/move file/dir

    def copyFile(destFile: File, preserveFileDate: Boolean = true): Unit = {
      FileUtils.copyFile(file, destFile, preserveFileDate)
    }

    def copyFileToDir(destDir: File, preserveFileDate: Boolean = true): Unit = {
      FileUtils.copyFileToDirectory(file, destDir, preserveFileDate)
    }

    def copyDir(destDir: File, filterFunction: java.io.File => Boolean = null, preserveFileDate: Boolean = true): Unit = {
      FileUtils.copyDirectory(file, destDir, filterFunction, preserveFileDate)
    }

    def copyDirToDir(destDir: File): Unit = {
      FileUtils.copyDirectoryToDirectory(file, destDir)
    }

    def moveFile(destFile: File): Unit = {
      FileUtils.moveFile(file, destFile)
    }

    def moveFileToDir(destDir: File, createDestDir: Boolean = true): Unit = {
      FileUtils.moveFileToDirectory(file, destDir, createDestDir)
    }

    def moveDir(destDir: File): Unit = {
      FileUtils.moveDirectory(file, destDir)
    }

    def moveDirToDir(destDir: File, createDestDir: Boolean = true): Unit = {
      FileUtils.moveDirectoryToDirectory(file, destDir, createDestDir)
    }

    def moveToDir(destDir: File, createDestDir: Boolean = true): Unit = {
      FileUtils.moveToDirectory(file, destDir, createDestDir)
    }

    def renameTo(newName: String): Boolean = {
      // A root has no parent; new File(null, newName) would resolve against the working directory
      // instead of renaming in place.
      if (file.getParentFile == null) throw new UnsupportedOperationException("can't rename a root folder")
      file.renameTo(new java.io.File(file.getParentFile, newName))
    }

    //////////////////////////////////////////////////// writing

    /**
      * write the given content to this file
      * if the file exists, it will be truncated
      * if the file has missing parent folders, they will be created
      *
      * @return the same file (for chaining operations)
      */
    def overwrite[T](content: T)(implicit ev: WriteInput[T], encoding: Charset = DefaultCharset): File = {
      write(content, append = false)
    }

    /**
      * write the given content to this file
      * if the file has missing parent folders, they will be created
      *
      * @param content (type must have implicit WriteInput defined)
      * @return the same file (for chaining operations)
      */
    def write[T](content: T, append: Boolean = true)(implicit ev: WriteInput[T]): File = {
      // The witness is chosen at the call site from the static type of content.
      ev.write(content, file, append)
      file
    }

    /**
      * write the given bytes to this file
      * if the file has missing parent folders, they will be created
      *
      * @return the same file (for chaining operations)
      */
    def writeBytes(content: Array[Byte], append: Boolean = true): File = {
      createParentFoldersIfNeeded()
      FileUtils.writeByteArrayToFile(file, content, append)
      file
    }

    /**
      * write the given string to this file, using the given encoding. if no encoding is given explicitly, then UTF8 is used.
      * if the file has missing parent folders, they will be created
      *
      * @return the same file (for chaining operations)
      */
    def writeString(content: String, append: Boolean = true)(implicit encoding: Charset = DefaultCharset): File = {
      createParentFoldersIfNeeded()
      FileUtils.writeStringToFile(file, content, encoding, append)
      file
    }

    /**
      * write the content of the stream to this file
      * if the file has missing parent folders, they will be created
      *
      * @return the same file (for chaining operations)
      */
    def writeStream(inputStream: InputStream, append: Boolean = true): File = {
      createParentFoldersIfNeeded()
      val outputStream = new FileOutputStream(file, append)
      // The input stream is not closed here; the caller still owns it.
      try IOUtils.copy(inputStream, outputStream)
      finally outputStream.close()
      file
    }

    //////////////////////////////////////////////////// reading

    /**
      * @return this file content as string, using the provided encoding. if no encoding is given explicitly, then UTF8 is used.
      */
    def read(implicit encoding: Charset = DefaultCharset): String = FileUtils.readFileToString(file, encoding)

    /**
      * @return this file content as a list of lines, using the provided encoding. if no encoding is given explicitly, then UTF8 is used.
      */
    def lines(implicit encoding: Charset = DefaultCharset): mutable.Buffer[String] = FileUtils.readLines(file, encoding).asScala

    /**
      * @return this file content as bytes
      */
    def bytes: Array[Byte] = FileUtils.readFileToByteArray(file)

    private def createParentFoldersIfNeeded(): Unit = {
      // Parents are created only when the file does not exist yet; the result of mkdirs is
      // ignored, so a failure shows up when the file is opened.
      if (!file.exists()) {
        val parent = file.getParentFile
        // A bare relative name has no parent and is written in the working directory.
        if (parent != null)
          parent.mkdirs()
      }
    }

    //////////////////////////////////////////////////// zip/unzip

    /**
      * assuming this file is a zip file,
      * extract it to a folder with the same name at the same directory
      * if the file is "bla/blu/blo.zip" then it will be extracted to: "bla/blu/blo"
      *
      * @return the extracted directory
      */
    def unzip(): File = {
      val parentFile = file.getParentFile
      if (!file.isFile || parentFile == null)
        throw new RuntimeException("Can't extract this file (not a file or doesn't have a parent folder)")
      else {
        // Only the last extension is stripped, so "a.tar.zip" extracts to the folder "a.tar".
        val outputDir = new File(parentFile, nameWithoutExtension)
        ZipUtil.unpack(file, outputDir)
        outputDir
      }
    }

    /**
      * extract this zip file to the output dir
      */
    def unzip(outputDir: File): Unit = {
      ZipUtil.unpack(file, outputDir)
    }

    /**
      * if this is a folder then compress it to a file with the same name in the parent folder.
      * if this is a file then compress it to a file with the same name (replacing the extension with .zip) in the parent folder.
      *
      * @param zipFile (optional) explicitly specify the output zip file
      * @return the zip file
      */
    def zip(zipFile: File = null, preserveRoot: Boolean = false): File = {
      val parentFile = file.getParentFile
      if (file.isDirectory) {
        // A directory without a parent gets its zip placed inside itself.
        val folder = if (parentFile == null) file else parentFile
        val targetFile = if (zipFile != null) zipFile else new File(folder, file.getName + ".zip")
        // With preserveRoot the directory name becomes the top-level prefix of every entry.
        ZipUtil.pack(file, targetFile, preserveRoot)
        targetFile
      } else if (!file.isFile || parentFile == null) {
        throw new RuntimeException("Can't compress this file (not a file or doesn't have a parent folder)")
      } else {
        // The extension is replaced, so "report.txt" becomes "report.zip" and "x.tar.gz" becomes
        // "x.tar.zip".
        val targetFile = if (zipFile != null) zipFile else new File(parentFile, nameWithoutExtension + ".zip")
        // The file is stored as a single entry of the new archive.
        ZipUtil.packEntry(file, targetFile)
        targetFile
      }
    }

    /**
      * if this is a zip file,
      * copy it to targetFile, and replace the content of some of its entries.
      * (if we want to change the content of the file "img/a.png" to be the content of "img/b.png",
      * then set modifyZipEntryPredicate = _.getName == "img/a.png" and zipEntryNewStream = (entry, stream) => new FileInputStream("img/b.png"))
      *
      * @param targetFile            must be different from this file.
      * @param modifyZipEntryPredicate function that selects the zip entries to be modified.
      * @param zipEntryNewStream      function that defines what to do with the selected entries.
      */
    def zipUpdate(targetFile: File,
                  modifyZipEntryPredicate: ZipEntry => Boolean,
                  zipEntryNewStream: (ZipEntry, InputStream) => InputStream): Unit = {
      // The target must be a separate file because entries are replaced in it while the source is
      // still being iterated.
      assert(targetFile.getAbsolutePath != file.getAbsolutePath, "source zip file cannot be identical to target zip file")
      // Copying first keeps every entry the predicate does not select unchanged; only selected
      // entries are rewritten afterwards.
      copyFile(targetFile)
      val callBack = new ZipEntryCallback {
        override def process(in: InputStream, zipEntry: ZipEntry): Unit = {
          if (modifyZipEntryPredicate(zipEntry)) {
            val newStream = zipEntryNewStream(zipEntry, in)
            val newEntrySource: ZipEntrySource = new ZipEntrySource {
              override def getEntry: ZipEntry = {
                // A fresh entry carries only the name, so size and CRC from the old entry are not
                // applied to the new content.
                new ZipEntry(zipEntry.getName)
              }

              override def getPath: String = zipEntry.getName

              // The same stream is returned on every call, so it can be consumed only once.
              override def getInputStream: InputStream = newStream
            }
            // Each selected entry triggers its own replace on the target, one entry at a time.
            ZipUtil.addOrReplaceEntries(targetFile, Array(newEntrySource))
          }
        }
      }
      ZipUtil.iterate(file, callBack)
    }

    //////////////////////////////////////////////////// delete, names, stuff like that

    def extension: String = FilenameUtils.getExtension(file.getName)

    def name: String = file.getName

    def nameWithoutExtension: String = FilenameUtils.removeExtension(file.getName)

    def deleteDirectory(): Unit = {
      FileUtils.deleteDirectory(file)
    }

    /**
      * equivalent to: file.length == 0
      */
    def isEmpty: Boolean = file.length == 0

    /**
      * equivalent to: file.length != 0
      */
    def nonEmpty: Boolean = !isEmpty

    /**
      * equivalent to: new File(file, subPatch)
      */
    def /(subPatch: String): File = new File(file, subPatch)

  }

  implicit final class StringAsFilePath(val str: String) extends AnyVal {
    def asFile = new File(str)
  }

  /**
   * Contravariant, so a witness for a supertype also serves its subtypes; InputStreamWitness
   * handles a FileInputStream.
   */
  trait WriteInput[-T] {
    def write(content: T, f: File, append: Boolean): Unit
  }

  object WriteInput {
    /**
     * The charset is resolved from implicit scope where the witness is summoned, falling back to
     * DefaultCharset.
     */
    implicit def StringWitness(implicit enc: Charset = DefaultCharset): WriteInput[String] =
      new WriteInput[String] {
        override def write(content: String, f: File, append: Boolean): Unit = f.writeString(content, append)
      }

    implicit def ByteArrayWitness: WriteInput[Array[Byte]] =
      new WriteInput[Array[Byte]] {
        override def write(content: Array[Byte], f: File, append: Boolean): Unit = f.writeBytes(content, append)
      }

    implicit def InputStreamWitness: WriteInput[InputStream] =
      new WriteInput[InputStream] {
        override def write(content: InputStream, f: File, append: Boolean): Unit = f.writeStream(content, append)
      }

  }

}
