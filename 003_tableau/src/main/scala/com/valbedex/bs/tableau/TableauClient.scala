package com.valbedex.bs.tableau

import java.io.{File, FileInputStream}

import com.valbedex.bs.infra.exceptions.BSException
import com.valbedex.bs.utils.Control._
import com.valbedex.bs.utils.FileOpsImplicits._
import com.damnhandy.uri.template.{UriTemplate, UriTemplateBuilder}

import scala.collection.JavaConversions.mapAsJavaMap
import scala.xml.XML
import scalaj.http.{Http, HttpResponse, MultiPart}
import com.valbedex.bs.SslUtils

class TableauClient(username: String, password: String,
                    contentUrl: String, serverUrl: String,
                    connTimeoutMs: Int = 1000, readTimeoutMs: Int = 5000,
                    bufferSize: Int = 100000, trustStore: String = "",
                    trustStorePassword: String = "", trustStoreType: String = "") {

  private def getApiUriTemplateBuilder = {
    UriTemplate.buildFromTemplate(s"$serverUrl/api/2.3")
  }

  private object UriTemplates {
    val AppendFileUpload = getApiUriTemplateBuilder.template("/sites/{siteId}/fileUploads/{uploadSessionId}")
    val InitiateFileUpload = getApiUriTemplateBuilder.template("/sites/{siteId}/fileUploads")
    val PublishWorkbook = getApiUriTemplateBuilder.template("/sites/{siteId}/workbooks?uploadSessionId={uploadSessionId}&workbookType={workbookType}&overwrite={overwrite}")
    val PublishDatasource = getApiUriTemplateBuilder.template("/sites/{siteId}/datasources?uploadSessionId={uploadSessionId}&datasourceType={datasourceType}&overwrite={overwrite}")
    val QueryProjects = getApiUriTemplateBuilder.template("/sites/{siteId}/projects")
    val QueryDataSources = getApiUriTemplateBuilder.template("/sites/{siteId}/datasources")
    val QueryDataSourceConnections = getApiUriTemplateBuilder.template("/sites/{siteId}/datasources/{datasourceId}/connections")
    val UpdateDataSourceConnection = getApiUriTemplateBuilder.template("/sites/{siteId}/datasources/{datasourceId}/connections/{connectionId}")
    val CreateProject = getApiUriTemplateBuilder.template("/sites/{siteId}/projects")
    val SignIn = getApiUriTemplateBuilder.template("/auth/signin")
    val SignOut = getApiUriTemplateBuilder.template("/auth/signout")
    val QueryUserOnSite = getApiUriTemplateBuilder.template("/sites/{siteId}/users/{userId}")
    val QueryUsers = getApiUriTemplateBuilder.template("/sites/{siteId}/users")
  }

  private def getUrl(builder: UriTemplateBuilder, values: Map[String, Object] = Map()): String = {
    builder.build().set(mapAsJavaMap(values)).expand()
  }

  private def error(response: HttpResponse[String]): ErrorValues = {
    if (response.body.nonEmpty) {
      val xml = XML.loadString(response.body)
      ErrorValues(response.code,
        (xml \ "error" \ "@code").text,
        (xml \ "error" \ "summary").text,
        (xml \ "error" \ "detail").text)
    } else {
      ErrorValues(response.code,
        response.code.toString,
        "HTTP error",
        s"Service returned HTTP error ${response.code}")
    }
  }

  //noinspection ScalaStyle
  def signIn: SignInValues = {
    val url = getUrl(UriTemplates.SignIn)

    val signInRequestXml =
      <tsRequest>
        <credentials name={username} password={password}>
          <site contentUrl={contentUrl}/>
        </credentials>
      </tsRequest>

    val response = TableauClient.post(url, signInRequestXml.toString(), connTimeoutMs, readTimeoutMs)
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }

    val xml = XML.loadString(response.body)
    SignInValues(
      (xml \ "credentials" \ "@token").text,
      (xml \ "credentials" \ "site" \ "@id").text)
  }

  def signOut(token: String):Unit = {
    val url = getUrl(UriTemplates.SignOut)

    val response = TableauClient.post(url, "", connTimeoutMs, readTimeoutMs, token)
    if (response.code != 204) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
  }

  def queryDataSourcesPageForSite(token: String, siteId: String, pageNumber: Int = 1, pageSize: Int = 100):QueryDataSourcesValue = {
    val url = getUrl(UriTemplates.QueryDataSources, Map("siteId" -> siteId))
    val response = TableauClient.get(url, connTimeoutMs, readTimeoutMs,
      token, Map("pageSize" -> pageSize.toString, "pageNumber" -> pageNumber.toString))
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }

    val xml = XML.loadString(response.body)
    val dataSources = (xml \ "datasources" \ "datasource").map(e => QueryDataSourceValue(
      (e \ "@name").text,
      (e \ "@id").text,
      (e \ "project" \ "@name").text)).toList

    QueryDataSourcesValue(dataSources,(pageNumber * pageSize) < (xml \ "pagination" \ "@totalAvailable").text.toInt)
  }

  def queryAllDataSourcesForSite(token: String, siteId: String, startPageNumber: Int = 1, pageSize: Int = 100): List[QueryDataSourceValue] = {
    val dataSources = queryDataSourcesPageForSite(token, siteId, startPageNumber, pageSize)
    if (dataSources.morePages) {
      dataSources.dataSources ++ queryAllDataSourcesForSite(token, siteId, startPageNumber + 1, pageSize)
    }
    else {
      dataSources.dataSources
    }
  }

  def queryDataSourceByNameAndProject(token: String, siteId: String, dataSourceName: String, projectName: String,
                                      startPageNumber: Int = 1, pageSize: Int = 100): Option[QueryDataSourceValue] = {
    val dataSources = queryDataSourcesPageForSite(token, siteId, startPageNumber, pageSize)
    if (dataSources.dataSources.exists(x => (x.name == dataSourceName) && (x.project == projectName))) {
      Some(dataSources.dataSources.filter(x => (x.name == dataSourceName) && (x.project == projectName)).head)
    } else if (dataSources.morePages) {
      queryDataSourceByNameAndProject(token, siteId, dataSourceName, projectName, startPageNumber + 1, pageSize)
    } else {
      None
    }
  }

  def queryDataSourceConnections(token: String, siteId: String, dataSourceId: String): List[QueryDataSourceConnectionsValue] = {
    val url = getUrl(UriTemplates.QueryDataSourceConnections, Map("siteId" -> siteId, "datasourceId" -> dataSourceId))
    val response = TableauClient.get(url, connTimeoutMs, readTimeoutMs, token)
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }

    val xml = XML.loadString(response.body)
    (xml \ "connections" \ "connection").map(e => QueryDataSourceConnectionsValue(
      (e \ "@id").text,
      (e \ "@type").text,
      (e \ "@serverAddress").text,
      (e \ "@serverPort").text,
      (e \ "@userName").text)).toList
  }

  def queryProjectsPageForSite(token: String, siteId: String, pageNumber: Int = 1, pageSize: Int = 100):QueryProjectsValue = {
    val url = getUrl(UriTemplates.QueryProjects, Map("siteId" -> siteId))
    val response = TableauClient.get(url, connTimeoutMs, readTimeoutMs, token,
      Map("pageSize" -> pageSize.toString, "pageNumber" -> pageNumber.toString))
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }

    val xml = XML.loadString(response.body)
    val projects = (xml \ "projects" \ "project").map(e => QueryProjectValue(
      (e \ "@name").text,
      (e \ "@id").text)).toList

    QueryProjectsValue(projects, (pageNumber*pageSize) < (xml \ "pagination" \ "@totalAvailable").text.toInt)
  }

  def queryAllProjectsForSite(token: String, siteId: String, startPageNumber: Int = 1, pageSize: Int = 100):List[QueryProjectValue] = {
    val projects = queryProjectsPageForSite(token, siteId, startPageNumber, pageSize)
    if (projects.morePages) {
      projects.projects ++ queryAllProjectsForSite(token, siteId, startPageNumber + 1, pageSize)
    } else {
      projects.projects
    }
  }

  //noinspection ScalaStyle
  def createProject(token: String, siteId: String, projectName: String, projectDescription: String = ""): ProjectIdValue = {
    val url = getUrl(UriTemplates.CreateProject, Map("siteId" -> siteId))

    val createProjectRequestXml =
      <tsRequest>
        <project name={projectName} description={projectDescription} />
      </tsRequest>

    val response = TableauClient.post(url, createProjectRequestXml.toString(), connTimeoutMs, readTimeoutMs, token)
    val (projectId, projectAlreadyCreated) = if (response.code != 201) {
      var err = error(response)
      //Project with this name already exists
      if (err.errorCode == "409006") {
        ("", true)
      } else {
        throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
      }
    } else {
      val xml = XML.loadString(response.body)
      ((xml \ "project" \ "@id").text, false)
    }
    ProjectIdValue(projectId, projectAlreadyCreated)
  }

  def queryUserOnSite(token: String, siteId: String, userId: String):QueryUserOnSiteValue = {
    val url = getUrl(UriTemplates.QueryUserOnSite, Map("siteId" -> siteId, "userId" -> userId))
    val response = TableauClient.get(url, connTimeoutMs, readTimeoutMs, token)
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
    val xml = XML.loadString(response.body)
    (xml \ "user").map(x => QueryUserOnSiteValue(
      (x \ "@id").text,
      (x \ "@name").text,
      (x \ "@siteRole").text,
      (x \ "@lastLogin").text,
      (x \ "@externalAuthUserId").text,
      (x \ "@fullName").text,
      (x \ "@authSetting").text)).head
  }

  def queryUserOnSiteFlow(userId: String):QueryUserOnSiteValue = {
    val signInValue = signIn
    try queryUserOnSite(signInValue.token, signInValue.siteId, userId)
    finally signOut(signInValue.token)
  }

  def initiateFileUpload(token: String, siteId: String): FileUploadValue = {
    val url = getUrl(UriTemplates.InitiateFileUpload, Map("siteId" -> siteId))
    val response = TableauClient.post(url, "", connTimeoutMs, readTimeoutMs, token)
    if (response.code != 201) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }

    val xml = XML.loadString(response.body)
    val uploadSessionId = (xml \ "fileUpload" \ "@uploadSessionId").text
    FileUploadValue(uploadSessionId)
  }

  //noinspection ScalaStyle
  def publishWorkbook(token: String, siteId: String, projectId: String, workbookName: String,
                      uploadSessionId: String, workbookType: String, flags: Map[String, Boolean],
                      connectionUserName: String = "", connectionPassword: String = "") = {
    val url = getUrl(UriTemplates.PublishWorkbook, Map(
      "siteId" -> siteId,
      "uploadSessionId" -> uploadSessionId,
      "workbookType" -> workbookType,
      "overwrite" -> flags.getOrElse("overwrite", false).toString))

    val publishWorkbookRequestXml =
      <tsRequest>
        <workbook name={workbookName} showTabs={flags.getOrElse("showTabs", false).toString}>
          {if (connectionUserName.nonEmpty || connectionPassword.nonEmpty)
          <connectionCredentials
            name={if (connectionUserName.isEmpty) null else connectionUserName}
            password={if (connectionPassword.isEmpty) null else connectionPassword}
            embed={if (connectionPassword.isEmpty) null else "true"} />
          }
          <project id={projectId} />
        </workbook>
      </tsRequest>

    val part = MultiPart("request_payload", "", TableauClient.mediaTypeTextPlain, publishWorkbookRequestXml.toString())
    val response = TableauClient.postMulti(url, List(part), connTimeoutMs, readTimeoutMs, token)
    if (response.code != 201) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
  }

  //noinspection ScalaStyle
  def publishDatasource(token: String, siteId: String, projectId: String, datasourceName: String,
                        uploadSessionId: String, datasourceType: String, flags: Map[String, Boolean],
                        connectionUserName: String = "", connectionPassword: String = "") = {
    val url = getUrl(UriTemplates.PublishDatasource, Map(
      "siteId" -> siteId,
      "uploadSessionId" -> uploadSessionId,
      "datasourceType" -> datasourceType,
      "overwrite" -> flags.getOrElse("overwrite", false).toString))

    val publishDatasourceRequestXml =
      <tsRequest>
        <datasource name={datasourceName}>
          {if (connectionUserName.nonEmpty || connectionPassword.nonEmpty)
          <connectionCredentials
            name={if (connectionUserName.isEmpty) null else connectionUserName}
            password={if (connectionPassword.isEmpty) null else connectionPassword}
            embed={if (connectionPassword.isEmpty) null else "true"} />
          }
          <project id={projectId} />
        </datasource>
      </tsRequest>

    val part = MultiPart("request_payload", "", TableauClient.mediaTypeTextPlain, publishDatasourceRequestXml.toString())
    val response = TableauClient.postMulti(url, List(part), connTimeoutMs, readTimeoutMs, token)
    if (response.code != 201) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
  }

  def appendFileUpload(token: String, siteId: String, uploadSessionId: String, chunk: Array[Byte], numChunkBytes: Int): Unit = {
    val buffer: Array[Byte] = new Array[Byte](numChunkBytes)
    System.arraycopy(chunk, 0, buffer, 0, numChunkBytes)

    val url = getUrl(UriTemplates.AppendFileUpload, Map("siteId" -> siteId, "uploadSessionId" -> uploadSessionId))
    val part1 = MultiPart("request_payload", "", TableauClient.mediaTypeTextPlain, "")
    val part2 = MultiPart("tableau_file", "appendFileUpload.temp", TableauClient.mediaTypeApplicationOctetStream, buffer)

    val response = TableauClient.postMulti(url, List(part1, part2), connTimeoutMs, readTimeoutMs, token, "put")
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
  }

  //noinspection ScalaStyle
  def getOrCreateProject(projectName: String, token: String, siteId: String): ProjectIdValue = {
    def projectDetails: List[QueryProjectValue] = {
      val queryProjectsResult = queryAllProjectsForSite(token, siteId)
      queryProjectsResult.filter(_.name == projectName)
    }

    var project = projectDetails
    var projectId: String = ""
    if (project.isEmpty) {
      val maxNumberOfCalls = 5
      var counter = 0
      val returnedProject = createProject(token, siteId, projectName, projectName)
      if (returnedProject.projectAlreadyCreated) {
        while (counter < maxNumberOfCalls && project.isEmpty) {
          Thread.sleep(1000) // wait 1 second before trying again
          project = projectDetails
          counter += 1
        }
        if (project.isEmpty) {
          throw new BSException(s"Get Project Error: Error getting project $projectName")
        } else {
          projectId = project.head.id
        }
      } else {
        projectId = returnedProject.projectId
      }
    } else {
      projectId = project.head.id
    }
    ProjectIdValue(projectId)
  }

  //noinspection ScalaStyle
  def updateDataSourceConnection(token: String, siteId: String, dataSourceId: String, connectionId: String,
                                 serverAddress: String = "", port: String = "", connectionUserName: String = "", connectionPassword: String = "") = {
    val url = getUrl(UriTemplates.UpdateDataSourceConnection, Map("siteId" -> siteId, "datasourceId" -> dataSourceId, "connectionId" -> connectionId))

    val updateConnectionRequestXml =
      <tsRequest>
        <connection
          serverAddress={if (serverAddress.isEmpty) null else serverAddress}
          serverPort={if (port.isEmpty) null else port}
          userName={if (connectionUserName.isEmpty) null else connectionUserName}
          password={if (connectionPassword.isEmpty) null else connectionPassword}
          embedPassword={if (connectionPassword.isEmpty) null else "true"} />
      </tsRequest>

    val response = TableauClient.post(url, updateConnectionRequestXml.toString(), connTimeoutMs, readTimeoutMs, token, "put")
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
  }

  def updateDataSourceConnectionFlow(projectName: String, dataSourceName: String, connectionNameInServerAddress: String,
                                     serverAddress: String, port: String = "",
                                     connectionUserName: String = "", connectionPassword: String = "") = {
    val signInValue = signIn
    try {
      val dataSource = queryDataSourceByNameAndProject(signInValue.token, signInValue.siteId, dataSourceName, projectName)
      if (dataSource.isEmpty) {
        throw new BSException(s"Cannot find datasource: '$dataSourceName' under the project: '$projectName'")
      }

      val dataSourceConnections = queryDataSourceConnections(signInValue.token, signInValue.siteId, dataSource.get.id)
      val filterConnections = dataSourceConnections.filter(_.serverAddress.equalsIgnoreCase(connectionNameInServerAddress))
      if (filterConnections.isEmpty) {
        throw new BSException(s"Cannot find connection name: '$connectionNameInServerAddress' in the datasource: '$dataSourceName' under the project: '$projectName'")
      }
      if (filterConnections.length > 1) {
        throw new BSException(s"Found more than one connection name: '$connectionNameInServerAddress' in the datasource: '$dataSourceName' under the project: '$projectName'")
      }

      updateDataSourceConnection(signInValue.token, signInValue.siteId, dataSource.get.id, filterConnections.head.id, serverAddress, port, connectionUserName, connectionPassword)
    } finally signOut(signInValue.token)
  }

  def publishFile(projectName: String, file: File, flags: Map[String, Boolean],
                  connectionUserName: String = "", connectionPassword: String = "",
                  publishFunction: (String, String, String, String, String, String, Map[String, Boolean], String, String) => Unit) = {
    val signInValue = signIn
    try {
      val projectId = getOrCreateProject(projectName, signInValue.token, signInValue.siteId).projectId

      val initiateValue = initiateFileUpload(signInValue.token, signInValue.siteId)
      val buffer = new Array[Byte](bufferSize)

      using(new FileInputStream(file)) { cn =>
        Stream.continually(cn.read(buffer)).takeWhile(_ != -1).foreach(x => {
          appendFileUpload(signInValue.token, signInValue.siteId, initiateValue.uploadSessionId, buffer, x)
        })
      }
      publishFunction(signInValue.token, signInValue.siteId, projectId, file.nameWithoutExtension, initiateValue.uploadSessionId, file.extension, flags, connectionUserName, connectionPassword)
    } finally signOut(signInValue.token)
  }

  def publishDataSourceFlow(projectName: String, dataSourceFile: File, overwrite: Boolean,
                            connectionUserName: String = "", connectionPassword: String = "") = {
    val flags = Map(
      "overwrite" -> overwrite
    )

    publishFile(projectName, dataSourceFile, flags, connectionUserName, connectionPassword, publishDatasource)
  }

  def publishWorkBookFlow(projectName: String, workBookFile: File, overwrite: Boolean, showTabs: Boolean,
                          connectionUserName: String = "", connectionPassword: String = "") = {
    val flags = Map(
      "overwrite" -> overwrite,
      "showTabs" -> showTabs
    )
    publishFile(projectName, workBookFile, flags, connectionUserName, connectionPassword, publishWorkbook)
  }

  def initSSL(truststore: String, truststorePassword: String, tsStoreType: String) = {
    if (truststore.nonEmpty) System.setProperty("javax.net.ssl.trustStore", truststore)
    if (truststorePassword.nonEmpty) System.setProperty("javax.net.ssl.trustStorePassword", truststorePassword)
    if (tsStoreType.nonEmpty) System.setProperty("javax.net.ssl.trustStoreType", tsStoreType)
  }

  if (trustStore.nonEmpty || trustStorePassword.nonEmpty || trustStoreType.nonEmpty) {
    SslUtils.initSSL(trustStore, trustStorePassword, trustStoreType)
  }

  def queryUsersPageForSite(token: String, siteId: String, pageNumber: Int = 1, pageSize: Int = 100):QueryUsersValue = {
    val url = getUrl(UriTemplates.QueryUsers, Map("siteId" -> siteId))
    val pageParams = Map("pageSize" -> pageSize.toString, "pageNumber" -> pageNumber.toString)
    val response = TableauClient.get(url, connTimeoutMs, readTimeoutMs, token, pageParams)
    if (response.code != 200) {
      val err = error(response)
      throw new BSException(s"${err.summary}(${err.errorCode}): ${err.detail}")
    }
    val xml = XML.loadString(response.body)
    val users = (xml \ "users" \ "user").map(e => QueryUserValue(
      (e \ "@id").text,
      (e \ "@name").text,
      (e \ "@siteRole").text,
      (e \ "@lastLogin").text,
      (e \ "@externalAuthUserId").text,
      (e \ "@authSetting").text)).toList
    QueryUsersValue(users, (pageNumber * pageSize) < (xml \ "pagination" \ "@totalAvailable").text.toInt)
  }

  def queryAllUsersForSite(token: String, siteId: String,startPageNumber: Int = 1, pageSize: Int = 100):List[QueryUserValue] = {
    val users = queryUsersPageForSite(token, siteId, startPageNumber, pageSize)
    if (users.morePages) {
      users.users ++ queryAllUsersForSite(token, siteId, startPageNumber + 1, pageSize)
    } else {
      users.users
    }
  }

  def queryUsersByName(token: String, siteId: String, name: String):List[QueryUserValue] = {
    val queryUsersResult = queryAllUsersForSite(token, siteId)
    queryUsersResult.filter(x => x.name == name)
  }

  def queryUsersByNameFlow(userName: String):List[QueryUserValue] = {
    val signInValue = signIn
    try queryUsersByName(signInValue.token, signInValue.siteId, userName)
    finally signOut(signInValue.token)
  }
}

//noinspection ScalaStyle
object TableauClient {
  val tableauAuthHeader = "X-Tableau-Auth"
  val tableauBoundaryHeader = "boundary"
  val mediaTypeTextPlain = "text/plain"
  val mediaTypeApplicationOctetStream = "application/octet-stream"

  private def post(url: String, payload: String, connTimeoutMs: Int, readTimeoutMs: Int,
                   authToken: String = "", method: String = ""):HttpResponse[String] = {
    val http = Http(url).postData(payload).timeout(connTimeoutMs, readTimeoutMs).header("Content-Type", "application/xml")
    val httpWithToken = if (authToken.isEmpty) http else http.header(tableauAuthHeader, authToken)
    val httpWithMethod = if (method.isEmpty) httpWithToken else httpWithToken.method(method)
    httpWithMethod.asString
  }

  private def get(url: String, connTimeoutMs: Int, readTimeoutMs: Int,
                  authToken: String, params: Map[String, String] = Map()): HttpResponse[String] = {
    Http(url).header(tableauAuthHeader, authToken).params(params).timeout(connTimeoutMs, readTimeoutMs).asString
  }

  private def postMulti(url: String, multiParts: List[MultiPart], connTimeoutMs: Int,
                        readTimeoutMs: Int, authToken: String = "", method: String = ""): HttpResponse[String] = {
    val http = Http(url).postMulti(multiParts: _*).header(tableauAuthHeader, authToken).timeout(connTimeoutMs, readTimeoutMs)
    val httpWithMethod = if (method.isEmpty) http else http.method(method)
    httpWithMethod.asString
  }
}
