/*
 * Routes many unrelated callback interfaces through one class: each override casts target to the
 * type it needs and forwards to it, and where one method serves several call sites, kind picks the
 * branch. Camera image callbacks count, discard or buffer frames, and location callbacks turn
 * settings checks and fixes into listener calls. Channel handlers decode argument lists, register
 * new instances by id and reply with a result or error map. loadRulesFile parses a binary weights
 * file into a model, then loads or downloads one rule file per task, and attachCompleter stores or
 * wires a future completer and returns a debug tag. A kind and target that don't match fail with
 * ClassCastException at the first cast, so each instance must be built with the right pair.
 */
package app.callbacks

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.View

import com.android.installreferrer.api.InstallReferrerClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.wificonnect.master.MainActivity

import io.flutter.view.TextureRegistry.SurfaceProducer

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONObject

import analytics.EventLogging
import api.ApiHandler
import asyncutil.CompletedFutures
import asyncutil.ConfigListener
import callbacks.ResultHandler
import camera2.ProducerCallback
import camera2.RequestCompletion
import camera2.ZslController
import cameraimpl.CameraRegistry
import cameraimpl.ImageArrivalListener
import cameraimpl.ImageQueue
import capture.CaptureStage
import channel.ChannelReply
import channel.PositionCallback
import channel.ReplyResult
import concurrent.FutureCompleter
import concurrent.ImageListener
import download.CompleterListener
import download.RulesDownloader
import errors.LocationErrorCode
import future.FutureResult
import instrument.ReportData
import keyevent.KeyEventReply
import location.LocationTaskHandler
import location.LocationUpdater
import locationsettings.SettingsCheckResponse
import messaging.ChannelListener
import messaging.EventReceiver
import ml.ModelStore
import ml.ModelTask
import ml.WeightTensor
import ml.WeightedModel
import platform.ArgumentChecks
import platform.PlatformChannelListener
import plugin.CallHandler
import plugin.CallResult
import plugin.ChannelCall
import plugin.EventChannelHandler
import plugin.StreamListener
import preview.PreviewOwner
import processing.PendingValue
import processing.SurfaceOutputHandle
import referrer.ReferrerResultHandler
import results.ResultPayload
import results.SurfaceCallback
import safety.CrashGuard
import sdk.SdkSettings
import storage.ReportWriter
import support.CameraLog
import support.Invoker
import surfaces.SurfaceReleaser
import tasks.TaskRunnable
import util.ChannelErrors
import util.DirectExecutors
import util.FutureAdapters
import util.ThreadChecks
import webview.ApiRegistrar
import webview.JsChannel
import webview.RegisteredListener
import webview.UrlLoadingClient
import webview.WebViewBridge
import webviewhost.JsChannelHost

/**
 * One callback class shared by many call sites: [kind] selects the behaviour
 * and [target] holds the object that behaviour works on.
 */
class DispatchAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : ImageListener,
    OutputSink,
    ImageArrivalListener,
    SurfaceCallback,
    ConfigListener,
    CallHandler,
    OnCompleteListener<Any?>,
    ChannelListener,
    EventReceiver,
    StreamListener,
    PlatformChannelListener,
    ApiHandler,
    EventChannelHandler,
    CompleterListener,
    SimpleCallback
{
    // Fixes kind at 29 and keeps the surface producer as target, which provideSurface casts back
    // to SurfaceProducer; owner is not stored.
    constructor(
        owner: PreviewOwner,
        surfaceProducer: SurfaceProducer,
    ) : this(29, surfaceProducer)

    // Kinds 2 and 3 have their own branches; every other kind treats target as a ZslController
    // that buffers frames.
    override fun onImageAvailable(
        imageProxy: ImageQueue,
    ) {
        when (kind) {
            2 -> {
                // The counter is bumped under the tracker's lock so readers on that lock see a
                // consistent count, while processing runs outside the lock so a slow frame doesn't
                // hold it.
                target as ImageTracker
                synchronized(target.lock) {
                    target.imageCount++
                }
                target.processImage(imageProxy)
            }
            3 -> {
                target as CaptureStage
                // IllegalStateException from acquireLatestImage is dropped silently here, whereas
                // the else branch logs it.
                try {
                    // This branch does not consume frames: any image that did get acquired is
                    // logged and closed at once rather than kept open.
                    val image = imageProxy.acquireLatestImage()
                    if (image != null) {
                        // Requires the main thread before logging, so frame callbacks for this
                        // kind are expected there.
                        ThreadChecks.assertMain()
                        CameraLog.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (e: IllegalStateException) {
                }
            }
            else -> {
                target as ZslController
                try {
                    // A null result, meaning no frame was ready, enqueues nothing; a real frame
                    // goes into the controller's ring buffer.
                    imageProxy.acquireLatestImage()?.let(target.imageRingBuffer::enqueue)
                } catch (e: IllegalStateException) {
                    CameraLog.error(
                        "ZslControlImpl",
                        "Failed to acquire latest image IllegalStateException = ${e.message}",
                    )
                }
            }
        }
    }

    // Passes the value straight to the Invoker and casts its answer; kind is not checked, and a
    // return value that isn't a FutureResult fails the cast.
    override fun apply(
        map: Any?,
    ): FutureResult? {
        target as Invoker
        return target.invoke(map) as FutureResult?
    }

    override fun onLocationReceived(
        locationSettingsResponse: Any?,
    ) {
        // Kind 14 uses the value only as a signal that the settings check passed: it is cast to
        // SettingsCheckResponse, so a wrong type fails before updates start, but its content is
        // not read. Any other kind treats the value as a Location fix.
        when (kind) {
            14 -> {
                target as LocationUpdater
                locationSettingsResponse as SettingsCheckResponse

                // Starts updates with the options already held on the updater, not with anything
                // from the response.
                target.requestPositionUpdates(target.locationOptions)
            }
            else -> {
                target as PositionCallback
                target.onPositionChanged(locationSettingsResponse as Location)
            }
        }
    }

    override fun handleResult(
        activityResult: Any?,
    ) {
        // Both casts run before the handler, so a payload of another type throws
        // ClassCastException and the handler never sees it.
        target as ResultHandler
        activityResult as ResultPayload

        target.invoke(activityResult)
    }

    override fun matchesAnyClass(
        view: View,
    ): Boolean {
        target as Array<Class<*>>

        // target is an array of classes; the view matches if it is an instance of at least one,
        // and an empty array always gives false.
        return target.any { clazz ->
            clazz.isInstance(view)
        }
    }

    /*
     * File layout: a 4-byte little-endian header length, a JSON object mapping
     * each key to its tensor shape, then the float data of each key in sorted key order.
     */
    override fun loadRulesFile(
        file: File,
    ) {
        // target is the list of model tasks that receive rule files once a model is built; it is
        // read only after that.
        target as ArrayList<*>

        var configurationWeightMap: HashMap<String, WeightTensor>? = null
        // When CrashGuard has disabled ModelStore, parsing is skipped, the map stays null and no
        // model or rule loading follows.
        if (!CrashGuard.isDisabled(ModelStore::class.java)) {
            try {
                try {
                    val stream: InputStream = FileInputStream(file)
                    // Read file size
                    val fileLength = stream.available()
                    val fileInputStream = DataInputStream(stream)
                    val fileBuf = ByteArray(fileLength)
                    // The whole file is read into memory at once; readFully throws if fewer than
                    // fileLength bytes arrive, and the catch below then leaves the map null.
                    fileInputStream.use { it.readFully(fileBuf) }
                    // Files shorter than the 4-byte header leave the map null.
                    if (fileLength >= 4) {
                        val weightsMapSize = ByteBuffer.wrap(fileBuf, 0, 4)
                        weightsMapSize.order(ByteOrder.LITTLE_ENDIAN)
                        val keysLength = weightsMapSize.int
                        // bufPointer starts just past the header and JSON; for example, a header
                        // value of 20 puts the first tensor at byte 24.
                        var bufPointer = keysLength + 4
                        // check if file size in consistant with required size.
                        if (fileLength >= bufPointer) {
                            // The header text is decoded as UTF-8 and must be a JSON object whose
                            // values are shape arrays.
                            val weightsMapStr = String(fileBuf, 4, keysLength, Charsets.UTF_8)
                            // load weights map with keys
                            val weightsMapJson = JSONObject(weightsMapStr)
                            val array = weightsMapJson.names()
                            val keys = Array<String?>(array.length()) { array.getString(it) }
                            if (keys.size > 1) {
                                // Sorting fixes the order in which float blocks are read, so the
                                // file must store them in the same sorted key order.
                                Arrays.sort(keys)
                            }
                            val weightMap = HashMap<String, WeightTensor>()
                            configurationWeightMap = weightMap
                            for (key in keys) {
                                if (key == null) continue
                                val weightsShapeJsonArray = weightsMapJson.getJSONArray(key)
                                val weightShape = IntArray(weightsShapeJsonArray.length())
                                // Each tensor holds the product of its shape's dimensions, at 4
                                // bytes per float: shape [3, 4] gives 12 floats and 48 bytes,
                                // moving bufPointer from 24 to 72. An empty shape array gives one
                                // float.
                                var multiplication = 1
                                for (i in weightShape.indices) {
                                    weightShape[i] = weightsShapeJsonArray.getInt(i)
                                    multiplication *= weightShape[i]
                                }
                                val byteCount = multiplication * 4
                                val newBufPointer = bufPointer + byteCount
                                // If any tensor would run past the end, the whole map is dropped,
                                // not just that key, so a truncated file yields no model.
                                if (newBufPointer > fileLength) {
                                    configurationWeightMap = null
                                    break
                                }
                                val weightsByteBuffer =
                                    ByteBuffer.wrap(fileBuf, bufPointer, byteCount)
                                weightsByteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                val weights = WeightTensor(weightShape)
                                // Floats are decoded little-endian and copied into weights.data,
                                // starting at the tensor's offset in fileBuf.
                                weightsByteBuffer.asFloatBuffer().get(weights.data, 0, multiplication)
                                weightMap[key] = weights
                                bufPointer = newBufPointer
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any parse failure, such as bad JSON, a missing shape or a short read,
                    // discards partial results by nulling the map.
                    configurationWeightMap = null
                }
            } catch (throwable: Throwable) {
                configurationWeightMap = null
                // Throwables that are not Exceptions reach this outer catch and are reported to
                // CrashGuard under ModelStore.
                CrashGuard.handle(throwable, ModelStore::class.java)
            }
        }
        var deSerializedWeightMap: HashMap<String, WeightTensor>? = null
        if (configurationWeightMap != null) {
            // The rename table is read only when WeightedModel isn't disabled; if reading it
            // throws, the error goes to CrashGuard and no keys are renamed.
            val replaceKeysArg: Map<String, String>? = if (!CrashGuard.isDisabled(WeightedModel::class.java)) {
                try {
                    WeightedModel.keyRenames
                } catch (throwable: Throwable) {
                    CrashGuard.handle(throwable, WeightedModel::class.java)
                    null
                }
            } else {
                null
            }
            val renamedWeightMap = HashMap<String, WeightTensor>()
            deSerializedWeightMap = renamedWeightMap
            for ((originalKey, weights) in configurationWeightMap) {
                // Keys listed in keyRenames are replaced. All other keys keep their stored name,
                // as do all keys when the rename table can't be read.
                val key = if (replaceKeysArg?.containsKey(originalKey) == true) {
                    replaceKeysArg[originalKey]
                } else {
                    originalKey
                }
                // A key mapped to null in the rename table drops the whole renamed map, so no
                // model is built. Two keys renamed to the same name leave only the one met last in
                // the map's iteration order.
                if (key == null) {
                    deSerializedWeightMap = null
                    break
                }
                renamedWeightMap[key] = weights
            }
        }
        // A constructor exception is swallowed and leaves no model, so no rule files are loaded.
        val weightedModel = deSerializedWeightMap?.let {
            try {
                WeightedModel(it)
            } catch (e: Exception) {
                null
            }
        }
        weightedModel?.let {
            target.forEach { model ->
                model as ModelTask

                // The local name joins task name and version, so a new version looks for a
                // different file and, when a URL is set, downloads it again.
                val localRuleFilePath = "${model.name}_${model.version}_rule"
                val ruleUrl = model.ruleUrl
                val ruleCallback = RuleCallback(model, 12, weightedModel)
                val localTargetFile = File(ModelStore.rulesDirectory(), localRuleFilePath)

                // Downloads only when there is a URL and no local copy. Otherwise the local file,
                // which may not exist when there is no URL, goes straight to the rule callback.
                if (ruleUrl != null && !localTargetFile.exists()) {
                    RulesDownloader(ruleUrl, localTargetFile, ruleCallback).execute()
                } else {
                    ruleCallback.loadRulesFile(localTargetFile)
                }
            }
        }
    }

    override fun dispatchEvent(
        event: Event,
    ) {
        // Forwards to another OutputSink; kind is not checked.
        target as OutputSink

        target.dispatchEvent(event)
    }

    override fun provideSurface(surfaceRequest: PreviewSurfaceRequest) {
        target as SurfaceProducer
        // The callback, tied to this request, is registered on the producer before the size is set
        // and the surface is fetched.
        target.setCallback(ProducerCallback(13, surfaceRequest))
        target.setSize(
            surfaceRequest.resolution.width,
            surfaceRequest.resolution.height,
        )
        val surface: Surface = target.surface
        // Each request gets a new single-thread executor, shut down once it has released the surface.
        val executor = Executors.newSingleThreadExecutor()
        surfaceRequest.provideSurface(surface, executor) {
            // The release step receives the result the request passes in; once SurfaceReleaser has
            // handled it, shutting down the executor lets its one thread end.
            SurfaceReleaser(4, surface).accept(it)
            executor.shutdown()
        }
    }

    override fun applyFlag(
        flag: Boolean,
    ) {
        // target is raw report text; nothing happens when flag is false.
        target as String
        if (flag) {
            try {
                val report = ReportData(target)
                // Only reports with both a type and a timestamp are written, under the report's
                // own file name; any parse or write exception is ignored.
                if (report.type != null && report.timestamp != null) {
                    ReportWriter.write(report.fileName, report.toString())
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun handleChannelCall(
        call: Any?,
        result: ChannelReply,
    ) {
        // All four branches reply in one shape: a map with a null result key on success, or an
        // error key built by ChannelErrors.
        when (kind) {
            17 -> {
                target as WebViewBridge
                val wrapped = HashMap<String?, Any?>()
                try {
                    // Arguments arrive as a list with the instance id at index 0; a null id throws
                    // NullPointerException and a missing index throws IndexOutOfBoundsException,
                    // and both become error replies.
                    val args = call as ArrayList<*>
                    val instanceIdArg = args[0] as Number?
                        ?: throw NullPointerException("instanceIdArg unexpectedly null.")
                    val pigeonApi = target.registrar as ApiRegistrar
                    val pigeonInstance = RegisteredListener().also {
                        it.registrar = pigeonApi
                    }
                    (target.instanceManager as WebViewBridge).addInstance(instanceIdArg.toLong(), pigeonInstance)
                    wrapped["result"] = null
                } catch (error: Throwable) {
                    // Checked exceptions are rethrown before any reply is sent; only runtime
                    // exceptions and errors become error replies.
                    if (error !is RuntimeException && error !is Error) throw error
                    wrapped["error"] = ChannelErrors.wrap(error)
                }
                result.reply(wrapped)
            }
            18 -> {
                target as JsChannelHost
                val wrapped = HashMap<String?, Any?>()
                try {
                    val args = call as ArrayList<*>
                    val instanceIdArg = args[0] as Number?
                        ?: throw NullPointerException("instanceIdArg unexpectedly null.")
                    val channelNameArg = args[1] as String?
                        ?: throw NullPointerException("channelNameArg unexpectedly null.")
                    val pigeonApi = target.registrar as ApiRegistrar
                    val handler = target.handler as Handler
                    // The channel is built with the host's registrar, channel name and handler,
                    // then registered under the given id like the other new instances.
                    val pigeonInstance = JsChannel(pigeonApi, channelNameArg, handler)
                    (target.instanceManager as WebViewBridge).addInstance(instanceIdArg.toLong(), pigeonInstance)
                    wrapped["result"] = null
                } catch (error: Throwable) {
                    if (error !is RuntimeException && error !is Error) throw error
                    wrapped["error"] = ChannelErrors.wrap(error)
                }
                result.reply(wrapped)
            }
            19 -> {
                target as WebViewBridge
                val wrapped = HashMap<String?, Any?>()
                try {
                    val args = call as ArrayList<*>
                    val instanceIdArg = args[0] as Number?
                        ?: throw NullPointerException("instanceIdArg unexpectedly null.")
                    val webViewClientInstanceIdArg = args[1] as Number?
                        ?: throw NullPointerException("webViewClientInstanceIdArg unexpectedly null.")
                    // Registers nothing new: it links an existing web view id with an existing
                    // client id.
                    target.setWebViewClient(instanceIdArg.toLong(), webViewClientInstanceIdArg.toLong())
                    wrapped["result"] = null
                } catch (error: Throwable) {
                    if (error !is RuntimeException && error !is Error) throw error
                    wrapped["error"] = ChannelErrors.wrap(error)
                }
                result.reply(wrapped)
            }
            else -> {
                target as WebViewBridge
                val wrapped = HashMap<String?, Any?>()
                try {
                    val args = call as ArrayList<*>
                    val instanceIdArg = args[0] as Number?
                        ?: throw NullPointerException("instanceIdArg unexpectedly null.")
                    // Index 1 must be a Boolean; any other type fails the cast and becomes an
                    // error reply.
                    val shouldOverrideUrlLoadingArg = args[1] as Boolean?
                        ?: throw NullPointerException(
                            "shouldOverrideUrlLoadingArg unexpectedly null."
                        )
                    val pigeonApi = target.registrar as ApiRegistrar
                    val pigeonInstance = UrlLoadingClient(pigeonApi, shouldOverrideUrlLoadingArg)
                    (target.instanceManager as WebViewBridge).addInstance(instanceIdArg.toLong(), pigeonInstance)
                    wrapped["result"] = null
                } catch (error: Throwable) {
                    if (error !is RuntimeException && error !is Error) throw error
                    wrapped["error"] = ChannelErrors.wrap(error)
                }
                result.reply(wrapped)
            }
        }
    }

    override fun onComplete(
        task: Task<Any?>,
    ) {
        target as LocationTaskHandler

        // A failed task and a successful task with a null result both report
        // locationServicesDisabled, so the listener sees the same error for either case.
        if (!task.isSuccessful) {
            val errorCode = LocationErrorCode.locationServicesDisabled
            target.listener.onError(
                null,
                errorCode.toString(),
                errorCode.description(),
            )

            return
        }

        val locationSettingsResponse = task.result as SettingsCheckResponse?

        if (locationSettingsResponse != null) {
            val locationSettingsStates =
                locationSettingsResponse.settingsResult.states

            val gpsUsable =
                locationSettingsStates?.gpsUsable ?: false
            val networkUsable =
                locationSettingsStates?.networkUsable ?: false

            // True when GPS or network location is usable; missing states count as unusable, so
            // null states give false.
            val hasPermission = gpsUsable || networkUsable

            target.listener.onResult(hasPermission)
        } else {
            val errorCode = LocationErrorCode.locationServicesDisabled
            target.listener.onError(
                null,
                errorCode.toString(),
                errorCode.description(),
            )
        }
    }

    override fun onMethodCall(
        call: ChannelCall,
        result: CallResult,
    ) {
        target as MainActivity

        // The method name selects the action; unknown names get notImplemented.
        when (call.method) {
            "initFacebook" -> {
                val facebookAppId = call.argument<String>("facebookAppId")
                val facebookClientToken = call.argument<String>("facebookClientToken")
                // Missing or blank values reply ARG_ERROR before any SDK setting changes.
                if (facebookAppId.isNullOrBlank() || facebookClientToken.isNullOrBlank()) {
                    (result as ReplyResult).error(null, "ARG_ERROR", "facebookAppId/facebookClientToken is required")
                    return
                }
                try {
                    // The id and token are set before initialize runs, and fullyInitialized and
                    // event logging follow only after it returns; any exception replies
                    // FB_INIT_ERROR.
                    ArgumentChecks.notEmpty(facebookAppId, "applicationId")
                    SdkSettings.applicationId = facebookAppId
                    SdkSettings.clientToken = facebookClientToken
                    val applicationContext: Context = target.applicationContext
                    SdkSettings.initialize(applicationContext)
                    SdkSettings.fullyInitialized = true
                    val application: Application = target.application
                    EventLogging.activate(application, null)
                    (result as ReplyResult).success(true)
                } catch (e: Exception) {
                    (result as ReplyResult).error(null, "FB_INIT_ERROR", e.message)
                }
            }
            "getGoogleInstallReferrerBase64" -> {
                // Receives the referrer outcome; if building or connecting the client throws, it
                // is invoked with null.
                val pendingResult = ReferrerResultHandler(result as ReplyResult, 0)
                try {
                    val client =
                        InstallReferrerClient.newBuilder(target.applicationContext).build()
                    // The connection listener holds both the client and the pending handler, so
                    // the result arrives later, after the connection call returns.
                    client.startConnection(
                        ChannelReply(
                            client,
                            pendingResult,
                            26,
                            false,
                        )
                    )
                } catch (e: Exception) {
                    pendingResult.invoke(null)
                }
            }
            "getFacebookInstallReferrer" -> {
                val appId = call.argument<String>("facebookAppId")
                if (appId.isNullOrBlank()) {
                    (result as ReplyResult).error(null, "ARG_ERROR", "facebookAppId is required")
                    return
                }
                try {
                    // Whatever the activity returns is sent as the success value; an exception
                    // replies FB_REF_ERROR.
                    val data = target.facebookInstallReferrer(appId)
                    (result as ReplyResult).success(data)
                } catch (e: Exception) {
                    (result as ReplyResult).error(null, "FB_REF_ERROR", e.message)
                }
            }
            else -> (result as ReplyResult).notImplemented()
        }
    }

    override fun attachCompleter(
        completer: FutureCompleter,
    ): String {
        // Each branch stores the completer, or hands it on, so a later event can finish the
        // future, and returns a tag naming that future.
        when (kind) {
            0 -> {
                target as CameraRuntime
                val logTag = "CameraX shutdownInternal"

                // Pending initialisation is cancelled before the cameras are torn down.
                target.pendingInit.cancel()
                val registry = target.cameraRegistry
                // Release every registered camera once and share a single deinit future
                val shutdown: FutureResult = synchronized(registry.lock) {
                    if (registry.cameras.isEmpty()) {
                        registry.deinitFuture ?: CompletedFutures.NULL_RESULT
                    } else {
                        var deinitFuture = registry.deinitFuture
                        if (deinitFuture == null) {
                            // The adapter built with kind 4 runs the branch below, which stores
                            // the completer on the registry under the same lock; the lock is
                            // already held here and is taken again.
                            deinitFuture = FutureAdapters.getFuture(DispatchAdapter(4, registry))
                            registry.deinitFuture = deinitFuture
                        }
                        registry.releasingCameras.addAll(registry.cameras.values)
                        for (camera in registry.cameras.values) {
                            // Release listeners run on a direct executor, that is, on whichever
                            // thread completes each release.
                            camera.release().addListener(CallbackAdapter(registry, 8, camera), DirectExecutors.get())
                        }
                        registry.cameras.clear()
                        deinitFuture
                    }
                }
                // When the shared deinit future finishes, a listener on the camera executor gets
                // this shutdown's completer.
                shutdown.addListener(CallbackAdapter(target, 1, completer), target.cameraExecutor)
                return logTag
            }
            4 -> {
                target as CameraRegistry
                val logTag = "CameraRepository-deinit"

                // Stored under the registry lock, the same lock that guards cameras and
                // deinitFuture in the kind 0 branch.
                synchronized(target.lock) { target.deinitCompleter = completer }
                return logTag
            }
            8 -> {
                target as PendingValue
                val logTag = "SettableFuture hashCode: ${target.hashCode()}"

                target.completer = completer

                return logTag
            }
            9 -> {
                target as SurfaceOutputHandle
                val logTag = "SurfaceOutputImpl close future complete"

                target.closeCompleter = completer

                return logTag
            }
            25 -> {
                target as AvailabilityObserver
                val logTag = "FetchData for CameraAvailability"

                // The completer goes to a task on the observer's executor, so the fetch runs there
                // rather than on the caller's thread.
                target.executor.execute(TaskRunnable(target, 5, completer))

                return logTag
            }
            else -> {
                target as RequestCompletion
                val logTag = "RequestCompleteListener[$target]"

                target.completer = completer

                return logTag
            }
        }
    }

    override fun onFailure(
        exception: Exception,
    ) {
        // Only the fixed errorWhileAcquiringPosition code reaches the callback; the exception
        // itself is neither logged nor passed on.
        target as PositionCallback

        Log.e(
            "Geolocator",
            "Error trying to get last the last known GPS location",
        )
        target.onError(LocationErrorCode.errorWhileAcquiringPosition)
    }

    override fun onKeyEventHandled(
        reply: Any?,
    ) {
        // target is another DispatchAdapter whose own target is the key event reply; a null reply
        // or JSON without a readable handled flag counts as not handled.
        target as DispatchAdapter

        val handled =
            reply?.let { rep ->
                try {
                    val obj = rep as JSONObject
                    obj.getBoolean("handled")
                } catch (e: JSONException) {
                    Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    return@let false
                }
            } ?: false

        (target.target as KeyEventReply).onHandled(handled)
    }
}
