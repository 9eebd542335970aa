/*
 * Scans EAN-13 and EAN-8 barcodes with the back camera. When a code lies wholly inside the
 * on-screen focus frame, it returns the value as the "janCode" extra with RESULT_OK and opens the
 * price comparison screen. A new detector and CameraSource are built on every resume, stopped on
 * pause and released on the next resume or on destroy. Starting the preview needs both a resume
 * request and a live surface; onResume and surfaceCreated both call startIfReady, so whichever
 * comes second starts the camera. The focus rectangle is read from the barcode_focus view when the
 * window gains focus, and the detector's processor checks each detection against it.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.search.ComparePriceActivity
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScBarcodeCertification
import jp.co.solnevan.android.ponparemall.util.LogUtil

/**
 * バーコード読み取り画面
 */
class BarcodeReaderActivity : AbstractActivity() {

    /** カメラのフレームレート */
    private val cameraFps = 24.0f

    /**
     * Set by onResume and cleared only after cameraSource.start returns, so a start that threw is
     * tried again on the next surfaceCreated.
     */
    private var isStartRequested = false

    private var isSurfaceAvailable = false

    /**
     * Replaced on every onResume by createBarcodeDetector; onPause stops it and onDestroy releases
     * it.
     */
    private lateinit var cameraSource: CameraSource

    /** フォーカスを当てる領域 */
    private lateinit var focusArea: Rect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)
        setSurfaceControl()
    }

    override fun onResume() {
        super.onResume()
        // Frees the source built on the previous resume before a new one replaces it; on the first
        // resume nothing exists yet, hence the isInitialized check.
        if (::cameraSource.isInitialized) cameraSource.release()
        createBarcodeDetector()
        cameraSource.stop()
        isStartRequested = true
        startIfReady()
        // スキャン画面計測
        ScBarcodeCertification(this).sendState()
    }

    override fun onPause() {
        super.onPause()
        cameraSource.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraSource.release()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The position is read here, when the window has focus. The rect runs from the view's x
        // and y (offsets within its parent) to those plus its width and height: x=100, y=300,
        // width=500, height=200 gives left 100, top 300, right 600, bottom 500.
        if (hasFocus) {
            // フォーカスを当てる領域
            focusArea = Rect().apply {
                left = findViewById<AppCompatImageView>(R.id.barcode_focus).x.toInt()
                top = findViewById<AppCompatImageView>(R.id.barcode_focus).y.toInt()
                right = (findViewById<AppCompatImageView>(R.id.barcode_focus).x + findViewById<AppCompatImageView>(R.id.barcode_focus).width).toInt()
                bottom = (findViewById<AppCompatImageView>(R.id.barcode_focus).y + findViewById<AppCompatImageView>(R.id.barcode_focus).height).toInt()
            }
        }
    }

    /**
     * バーコードの解析の準備
     */
    private fun createBarcodeDetector() {
        val barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.EAN_13 or Barcode.EAN_8)
                .build()

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            // Latches after the first accepted barcode, so later frames neither set the result
            // again nor open a second comparison screen. Each onResume brings a new processor and
            // so a cleared flag.
            private var isDetected = false

            override fun release() {
                // 処理なし
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                if (isDetected) return
                (0 until detections.detectedItems.size())
                        .map {
                            val key = detections.detectedItems.keyAt(it)
                            val barcode = detections.detectedItems.get(key)
                            val barcodeValue = barcode.rawValue
                            val area = barcode.boundingBox
                            // バーコードがフォーカス領域内にあれば、終了
                            if (focusArea.contains(area)) {
                                // Only a bounding box fully inside focusArea counts; a box
                                // crossing its edge is ignored and scanning goes on with later
                                // frames.
                                isDetected = true
                                val input = Intent()
                                input.putExtra("janCode", barcodeValue)
                                setResult(Activity.RESULT_OK, input)
                                sendSiteCatalyst(ScBarcodeCertification.Action.BarcodeCertification.name)
                                transitionComparePrice(barcodeValue)
                                // Because map is inline, this leaves receiveDetections itself, so
                                // the remaining detections in the frame are not examined.
                                return
                            }
                        }
            }
        })

        // 解析部分を作成
        cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(10000, 10000)
                .setRequestedFps(cameraFps)
                .build()
    }

    private fun setSurfaceControl() {
        findViewById<AppCompatImageView>(R.id.close_reader).setOnClickListener {
            // 閉じる計測
            sendSiteCatalyst(ScBarcodeCertification.Action.CloseBtn.name)
            finish()
        }

        val surfaceView = findViewById<SurfaceView>(R.id.camera_view)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                isSurfaceAvailable = true
                startIfReady()
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // 処理なし
            }

            // With the flag cleared, a later startIfReady waits until the next surfaceCreated.
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                isSurfaceAvailable = false
            }
        })
    }

    private fun startIfReady() {
        try {
            if (isStartRequested && isSurfaceAvailable) {
                val surfaceView = findViewById<SurfaceView>(R.id.camera_view)
                cameraSource.start(surfaceView.holder)
                isStartRequested = false
            }
        } catch (e: SecurityException) {
            LogUtil.e(e)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * 価格比較画面への遷移
     *
     * @param janCode janコード
     */
    private fun transitionComparePrice(janCode: String) {
        ComparePriceActivity.start(this, janCode)
    }

    /**
     * サイトカタリストへsendAction送信
     */
    private fun sendSiteCatalyst(trackActionName: String) {
        ScBarcodeCertification(this).sendAction(trackActionName)
    }
}
