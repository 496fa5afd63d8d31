/*
 * Shows a camera preview on a SurfaceView and turns its YUV420SP frames into 16:9 bitmaps or VP8
 * encoder input, while a CameraController makes every hardware call. The surface callbacks drive
 * the lifecycle: surfaceCreated opens the camera and attaches the holder, and surfaceDestroyed
 * stops and releases it. Between them, surfaceChanged recomputes the preview size, modes, crop
 * offsets, transform matrix, pixel buffers and container layout, then starts the preview. Frames
 * reach onPreviewData only while the dispatch counter set by setDispatchFlag is positive. toBitmap
 * and encodeFrame read the state left by the last surfaceChanged, and surfaceChanged needs
 * attachContainer to have supplied the container first.
 */
package com.ralsavik.TCLive.Model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obvinor.TCCodec.IDataListener;
import com.obvinor.TCCodec.Vp8Encoder;
import com.obvinor.TCCodec.Vp8Encoder.Rotate;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.support.DisplayHelper;
import com.ralsavik.Utility.SoundAdpcm;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.utils.DialogUtils;

import timber.log.Timber;
import app.camera.size.Size;

import java.io.IOException;

@SuppressLint("ViewConstructor")
@TargetApi(8)
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, VideoFrameConverter
{
   /**
    * Created once in the constructor and never replaced, so facing toggles and reopens all go
    * through this one controller.
    */
   private final CameraController camera;

   // プレビュー用buffer
   private byte[] previewBuffer = null;

   // ビットマップモードで表示
   private boolean bitmapMode = false;
   /**
    * The constructor value, restored at the start of every surfaceChanged, because that method may
    * force bitmapMode on and the override must not outlive the surface.
    */
   private boolean savedBitmapMode = false;

   private Context context;
   /**
    * Container width used when bitmap mode or the front camera is active; onOrientationChanged
    * replaces it.
    */
   private int frameSize = 0;

   // bitmap
   private Bitmap frameBitmap;

   // bitmap 作業用
   private Bitmap bitmapBuffer = null;

   // pixel 変換バッファ
   private int[] pixelBuffer;

   // bitmap変換座標マトリックス系
   private Matrix transformMatrix = null;

   // preview サイズ
   private int previewWidth;
   /**
    * Stays 0 until the first surfaceChanged, and onPreviewFrame drops frames while it is 0.
    */
   private int previewHeight;
   /**
    * Crop origin in preview pixels, handed to the decode routines; surfaceChanged recomputes it
    * and mostly rounds it down to an even value.
    */
   private int xOffset;
   private int yOffset;

   // プレビューへのdispatch回数
   private int dispatchCount;

   // 表示の調整
   private boolean fitPreview = true; //!< プレビュー表示を16:9で表示する
   /**
    * Restored into fitPreview at each surfaceChanged before the facing-based override is applied.
    */
   private boolean savedFitPreview = true; //!< プレビュー表示を16:9で表示する

   /**
    * When true, the container always gets createLayoutParams instead of preview-shaped params,
    * both in attachContainer and in surfaceChanged.
    */
   private final boolean overlayLayout;

   private boolean vp8Enabled = false; //!< vp8が有効

   /**
    * Only registers the holder callback and stores settings; buffers, bitmaps and sizes are not
    * allocated until surfaceChanged.
    */
   public PreviewView(Context context, boolean bitmapMode, int frameSize, boolean fitPreview, boolean overlayLayout)
   {
      super(context);

      this.overlayLayout = overlayLayout;

      this.camera = new CameraController(context, overlayLayout);

      this.context = context;
      getHolder().addCallback(this);
      // A scale of 1 makes surfaceChanged ask for 30 fps.
      fpsScale = 1;

      pixelBuffer = null;
      dispatchCount = 0;
      previewHeight = 0;
      this.bitmapMode = bitmapMode;
      savedBitmapMode = bitmapMode;
      this.frameSize = frameSize;
      // Identity placeholder; surfaceChanged builds the real scale, mirror and rotation matrix in
      // bitmap mode.
      transformMatrix = new Matrix();

      this.fitPreview = fitPreview;
      savedFitPreview = fitPreview;

   }

   private int getCurrentMaxFps()
   {
      return this.camera.getPreviewFps();
   }

   /**
    * Mirrors only when the camera reports flipped and setFlipFrontCamera(true) was called; it
    * decides only the sign of the x scale in the matrix.
    */
   private Boolean isFlipped()
   {
      return this.camera.isFlipped() & flipFrontCamera;
   }

   private boolean isSidewaysRotation()
   {
      // Orientations of 90 and 270 are sideways: 90 % 180 = 90, while 180 % 180 = 0.
      return this.camera.getOrientation() % 180 != 0;
   }

   private void showOpenError()
   {
      Timber.d("STATE CAMERA OPEN FAILED");
      DialogUtils.showAlert(getContext(), context.getString(R.string.fail_to_open_camera_title), context.getString(R.string.fail_to_open_camera_desc));
   }

   private void setOptimalPreviewFps(float fps)
   {
      this.camera.setPreviewFpsRange(fps);
   }

   public void setEncoderFrameRate(float frameRate)
   {
      this.camera.setEncoderFrameRate(frameRate);
   }

   /**
    * Called from onPreviewFrame once per frame that passes the dispatch gate.
    */
   public void onPreviewData(byte[] data)
   {

   }

   /**
    * Receives the output of every IDataListener created in encodeFrame.
    */
   public void onEncodedFrame(byte[] data)
   {

   }

   public void startRecording(Surface surface, Size actualSize)
   {
      this.camera.attachSurface(surface, actualSize);
   }

   public void autoFocus()
   {
      // AutoFocus 開始
      this.camera.autoFocus();

   }

   public void toggleFacing()
   {
      this.camera.toggleFacing();
   }

   /**
    * In bitmap or front-camera mode it decodes a preview-sized 16:9 band into bitmapBuffer and
    * then builds a new frameBitmap, recycling the old one, so a bitmap returned earlier must not
    * be used afterwards. Otherwise it decodes straight to MOVIE_WIDTH by MOVIE_WIDTH*9/16 and
    * overwrites the same frameBitmap in place. pixelBuffer and the bitmaps must already have the
    * sizes surfaceChanged allocates for the current mode.
    */
   @Override public Bitmap toBitmap(byte[] data)
   {
      if (this.bitmapMode || this.camera.isFlipped())
      {
         Timber.d(">>> CREATE BITMAP DATA " + this.pixelBuffer.length + " >> " + data.length + " = " + previewWidth + " " + previewHeight + " " + previewWidth * 9 / 16 + " " + xOffset + " " + yOffset);
         // bitmapに変換
         if (isSidewaysRotation())
         {
            // 校正角度が端の場合
            // 単純にYUVのxy 位置をひっくり返す
            if (this.camera.getOrientation() % 360 == 90)
            {
               // Orientation 90 uses the plain rotate variant and 270 uses the 180 variant. The
               // band is previewHeight wide and previewHeight*9/16 tall, so a 1280x720 preview
               // gives 720x405.
               SoundAdpcm.decodeYUV420SPRotate(pixelBuffer, data, previewWidth, previewHeight, previewHeight, previewHeight * 9 / 16, xOffset, yOffset);
            }
            else
            {
               SoundAdpcm.decodeYUV420SPRotate180(pixelBuffer, data, previewWidth, previewHeight, previewHeight, previewHeight * 9 / 16, xOffset, yOffset);
            }
            // The stride equals the band width, so rows in pixelBuffer are packed with no padding.
            bitmapBuffer.setPixels(pixelBuffer, 0, previewHeight, 0, 0, previewHeight, previewHeight * 9 / 16);
         }
         else
         {
            // The 270 variant is used for the back camera at 180 or the front camera at 0. The y
            // offset centres the band: for 640x480 the band is 360 tall and the offset is
            // (480-360)/2 = 60.
            if ((!this.camera.isFlipped() && this.camera.getOrientation() % 360 == 180) || (this.camera.isFlipped() && this.camera.getOrientation() % 360 == 0))
            {
               SoundAdpcm.decodeYUV420SPRotate270(pixelBuffer, data, previewWidth, previewHeight, previewWidth, previewWidth * 9 / 16, xOffset, (previewHeight - previewWidth * 9 / 16) / 2);
            }
            else
            {
               SoundAdpcm.decodeYUV420SPRotate90(pixelBuffer, data, previewWidth, previewHeight, previewWidth, previewWidth * 9 / 16, xOffset, (previewHeight - previewWidth * 9 / 16) / 2);
            }
            bitmapBuffer.setPixels(pixelBuffer, 0, previewWidth, 0, 0, previewWidth, previewWidth * 9 / 16);
         }

         if (frameBitmap != null)
         {
            // The old bitmap is recycled before it is replaced so its pixel memory is released for
            // every frame.
            frameBitmap.recycle();
         }
         try
         {
            if (this.camera.isFlipped())
            {
               if (isSidewaysRotation())
               {
                  // Filtering is on, and the matrix scales the band width to MOVIE_WIDTH and
                  // mirrors or rotates it for the front camera.
                  this.frameBitmap = Bitmap.createBitmap(bitmapBuffer, 0, 0, previewHeight, previewHeight * 9 / 16, transformMatrix, true);
               }
               else
               {
                  this.frameBitmap = Bitmap.createBitmap(bitmapBuffer, 0, 0, previewWidth, previewWidth * 9 / 16, transformMatrix, true);
               }
            }
            else
            {
               // The back camera in bitmap mode skips the matrix and is only resized to the movie
               // dimensions.
               this.frameBitmap = Bitmap.createScaledBitmap(bitmapBuffer, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_HEIGHT, true);
            }
         }
         catch (Exception e)
         {
            Timber.e(e);
         }
      }
      else
      {
         // bitmapに変換
         if (isSidewaysRotation())
         {
            // 校正角度が端の場合
            // 単純にYUVのxy 位置をひっくり返す
            if (this.camera.getOrientation() % 360 == 90)
            {
               SoundAdpcm.decodeYUV420SPRotate(pixelBuffer, data, previewWidth, previewHeight, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16, xOffset, yOffset);
            }
            else
            {
               SoundAdpcm.decodeYUV420SPRotate180(pixelBuffer, data, previewWidth, previewHeight, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16, xOffset, yOffset);
            }
            // Writes into the MOVIE_WIDTH x MOVIE_WIDTH*9/16 frameBitmap that surfaceChanged
            // allocated, so no new bitmap is created per frame.
            frameBitmap.setPixels(pixelBuffer, 0, Stdlib.MOVIE_WIDTH, 0, 0, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16);
         }
         else
         {
            if ((!this.camera.isFlipped() && this.camera.getOrientation() % 360 == 180) || (this.camera.isFlipped() && this.camera.getOrientation() % 360 == 0))
            {
               SoundAdpcm.decodeYUV420SPRotate270(pixelBuffer, data, previewWidth, previewHeight, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16, xOffset, (previewHeight - Stdlib.MOVIE_WIDTH * 9 / 16) / 2);
            }
            else
            {
               SoundAdpcm.decodeYUV420SPRotate90(pixelBuffer, data, previewWidth, previewHeight, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16, xOffset, (previewHeight - Stdlib.MOVIE_WIDTH * 9 / 16) / 2);
            }
            frameBitmap.setPixels(pixelBuffer, 0, Stdlib.MOVIE_WIDTH, 0, 0, Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16);
         }

      }

      return this.frameBitmap;
   }

   /**
    * Picks the encoder rotation from orientation and facing, then passes sizes and offsets that
    * are rounded down to multiples of 4 or 2, depending on rotation and fitPreview.
    */
   public void encodeFrame(byte[] data, boolean forceIntra, final Vp8Encoder encoder)
   {
      // フレームデータをエンコードする

      // 横幅が0 のときは何もしない
      if (previewWidth == 0)
      {
         // Besides skipping frames before surfaceChanged, this guard keeps ratio from dividing by
         // zero.
         return;
      }

      // Orientation 0 gives 0 and 180 gives 180. Orientation 270 gives 270 for the back camera and
      // 90 for the front. Orientation 90 keeps 90 for the back camera and 270 for the front.
      Rotate rot = Rotate.Rotate_90;
      // For 1280x720 the ratio is 0.5625, which turns MOVIE_WIDTH into the long side through
      // MOVIE_WIDTH / ratio.
      float ratio = (float) previewHeight / (float) previewWidth;

      if (this.camera.isFlipped())
      {
         rot = Rotate.Rotate_270;
      }
      if (this.camera.getOrientation() % 360 == 0)
      {
         rot = Rotate.Rotate_0;
      }
      else if (this.camera.getOrientation() % 360 == 180)
      {
         rot = Rotate.Rotate_180;
      }
      else if (this.camera.getOrientation() % 360 == 270)
      {
         rot = Rotate.Rotate_270;
         if (this.camera.isFlipped())
         {
            rot = Rotate.Rotate_90;
         }
      }

      if (isSidewaysRotation())
      {
         if (fitPreview)
         {
            // 定型のcrop 位置
            encoder.encode(data, previewWidth, previewHeight, forceIntra, (int) (Stdlib.MOVIE_WIDTH / ratio * 1.0f / 4.0f) * 4, (int) (Stdlib.MOVIE_WIDTH * 1.0f / 4.0f) * 4, (int) ((Stdlib.MOVIE_WIDTH / ratio * 1.0f - Stdlib.MOVIE_HEIGHT) / 4.0f) * 2, (int) ((Stdlib.MOVIE_WIDTH * 1.0f - Stdlib.MOVIE_WIDTH) / 4.0f) * 2, Stdlib.MOVIE_HEIGHT / 2 * 2, Stdlib.MOVIE_WIDTH, rot, new IDataListener()
            {
               @Override
               public void result(byte[] data)
               {
                  onEncodedFrame(data);
               }
            });
         }
         else
         {
            // プレビュー中央部をcrop
            if (this.camera.isFlipped() || (!this.camera.isFlipped() && this.camera.getOrientation() % 360 == 270))
            {
               // 表裏のカメラのframe 中央切り出し
               int xOfs = xOffset * Stdlib.MOVIE_WIDTH / previewHeight / 2 * 2;

               // The condition at the branch reduces to the front camera or orientation 270. xOfs
               // maps xOffset from preview-height units onto MOVIE_WIDTH and rounds it to an even
               // value.
               encoder.encode(data, previewWidth, previewHeight, forceIntra, (int) (Stdlib.MOVIE_WIDTH / ratio * 1.0f / 4.0f) * 4, (int) (Stdlib.MOVIE_WIDTH * 1.0f / 4.0f) * 4, xOfs, (int) ((Stdlib.MOVIE_WIDTH * 1.0f - Stdlib.MOVIE_WIDTH) / 4.0f) * 2, Stdlib.MOVIE_HEIGHT / 2 * 2, Stdlib.MOVIE_WIDTH, rot, new IDataListener()
               {
                  @Override
                  public void result(byte[] data)
                  {
                     onEncodedFrame(data);
                  }
               });
            }
            else
            {
               // The offset is the status-bar share of the preview width, rounded to even: for
               // 1280 and a ratio of 0.05, 64/2 = 32 gives 64.
               encoder.encode(data, previewWidth, previewHeight, forceIntra, (int) (Stdlib.MOVIE_WIDTH / ratio * 1.0f / 4.0f) * 4, (int) (Stdlib.MOVIE_WIDTH * 1.0f / 4.0f) * 4, (int) (previewWidth * statusBarRatio / 2.0f) * 2, (int) ((Stdlib.MOVIE_WIDTH * 1.0f - Stdlib.MOVIE_WIDTH) / 4.0f) * 2, Stdlib.MOVIE_HEIGHT / 2 * 2, Stdlib.MOVIE_WIDTH, rot, new IDataListener()
               {
                  @Override
                  public void result(byte[] data)
                  {
                     onEncodedFrame(data);
                  }
               });
            }

         }

      }
      else
      {
         // そのままframe_sizeにリサイズ
         encoder.encode(data, previewWidth, previewHeight, forceIntra, (int) (Stdlib.MOVIE_WIDTH * 1.0f / 4.0f) * 4, (int) (Stdlib.MOVIE_WIDTH * ratio * 1.0f / 4.0f) * 4, (int) ((Stdlib.MOVIE_WIDTH * 1.0f - Stdlib.MOVIE_WIDTH) / 4.0f) * 2, (int) ((Stdlib.MOVIE_WIDTH * ratio * 1.0f - Stdlib.MOVIE_HEIGHT) / 4.0f) * 2, Stdlib.MOVIE_WIDTH / 2 * 2, Stdlib.MOVIE_HEIGHT / 2 * 2, rot, new IDataListener()
         {
            @Override
            public void result(byte[] data)
            {
               onEncodedFrame(data);
            }
         });
      }

   }

   public boolean getDispatchFlag()
   {
      // True while one dispatch credit is pending; the counter never exceeds 1.
      return dispatchCount >= 1;
   }

   /**
    * 複数カメラがあるか
    *
    * return 複数カメラがある場合はtrue
    */
   @TargetApi(9) public Boolean hasMultipleCameras()
   {
      // 複数のカメラがあれば
      if (Camera.getNumberOfCameras() > 1)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public Boolean isTorchSupported()
   {
      return this.camera.isTorchSupported();
   }

   public boolean isFrontFacing()
   {
      return this.camera.isFlipped();
   }

   /**
    * Each accepted frame spends the single credit, so one setDispatchFlag(true) lets at most one
    * frame through. Frames that arrive before surfaceChanged are dropped without spending it, and
    * nothing here re-adds previewBuffer.
    */
   @Override public void onPreviewFrame(byte[] data, Camera camera)
   {
      if (dispatchCount != 0)
      {
         if (previewHeight == 0)
         {
            // サーフェスが初期化されていない
            return;
         }

         dispatchCount--;

         if (dispatchCount <= 0)
         {
            dispatchCount = 0;
         }

         // プレビューデータの処理
         onPreviewData(data);
      }
   }

   public void logSurfaceChanged()
   {
      Timber.d(">>> SURFACE CHANGED");
   }

   public void stopRecording()
   {
      this.camera.stopRecording();
   }

   public void restartAutoFocus()
   {
      this.camera.restartAutoFocus();
   }

   public void resetCamera()
   {
      this.camera.resetCamera();
   }

   public void setCameraOrientation(int camera_orientation)
   {
      this.camera.setRotationFromIndex(camera_orientation);
   }

   /**
    * Setting true raises the credit to at most 1 and queues the one preview buffer again for the
    * next frame; if queuing throws, the credit is dropped. Setting false clears the credit, so
    * frames already in flight are ignored.
    */
   public void setDispatchFlag(boolean flag)
   {
      if (flag)
      {
         dispatchCount++;
         if (dispatchCount > 1)
         {
            dispatchCount = 1;
         }

         if (camera.isOpen() && previewBuffer != null)
         {
            try
            {
               this.camera.addCallbackBuffer(previewBuffer);
            }
            catch (Exception e)
            {
               dispatchCount = 0;
            }
         }
      }
      else
      {
         dispatchCount = 0;
      }
   }

   public void setFlashMode(String flashmode)
   {
      this.camera.setFlashMode(flashmode);
   }

   /**
    * False by default, so front frames are not mirrored until setFlipFontCamera(true) is called.
    */
   private boolean flipFrontCamera;

   public void setFlipFontCamera(Boolean flip)
   {
      this.flipFrontCamera = flip;
   }

   public void setHasTabletBug(boolean has_tablet_bug)
   {
      this.camera.setMirrored(has_tablet_bug);
   }

   /**
    * A fraction of preview width; it shifts xOffset and the encoder's crop origin for the front
    * camera.
    */
   private float statusBarRatio = 0;

   public void setStatusBarHeightRatio(float ratio)
   {
      this.statusBarRatio = ratio;
   }

   public void setVp8(boolean vp8)
   {
      this.vp8Enabled = vp8;
   }

   private float fpsScale;//!< 30fps以上で録画するときの係数
   /**
    * Chooses between the container's own height and a 16:9 height in createLayoutParams.
    */
   private boolean fullWidthLayout = false;

   /**
    * Also called directly by onOrientationChanged. It ignores format and only logs w and h. Its
    * steps run in order: reset the modes, stop the preview, configure the size, compute buffers
    * and offsets, size the container, then start the preview and autofocus.
    */
   @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
   {
      Timber.d("DEBUG surface changed");
      if (!camera.isOpen())
      {
         Timber.d("DEBUG surface null");
         // 未初期化状態
         return;
      }

      // The saved values come back first; then VP8 and the front camera force bitmap mode, and the
      // back camera forces fitPreview.
      fitPreview = savedFitPreview;
      bitmapMode = savedBitmapMode;
      if (vp8Enabled)
      {
         bitmapMode = true;
      }
      if (!camera.isFlipped()) {
         fitPreview = true;
      }

      if (this.camera.isFlipped())
      {
         bitmapMode = true;
      }

      // A provisional 16:9 size, replaced by configureCamera's result below.
      previewWidth = Stdlib.MOVIE_WIDTH;
      previewHeight = previewWidth * 9 / 16;
      // The running preview is stopped so new parameters can be applied; the later isPreviewing
      // check decides whether to restart it.
      if (camera.isPreviewing())
      {
         // プレビュー再起動の場合
         Timber.d("DEBUG - stop preview");
         try
         {
            this.camera.stopPreview();
         }
         catch (Exception e)
         {
         }
      }

      Timber.d("PASS 1");
      try
      {
         // NoSuchMethodError is an Error rather than an Exception, so it needs its own catch.
         this.camera.updateDisplayOrientation();
      }
      catch (Exception e)
      {
         Timber.e(e);
      }
      catch (NoSuchMethodError e)
      {
         Timber.e(e, "Camera Rotation Error2");
      }
      Timber.d("PASS 2");

      CameraController.PreviewSize previewSize = this.camera.configureCamera();

      previewWidth = previewSize.width;
      previewHeight = previewSize.height;
      // A preview size reported as matched also forces bitmap mode.
      bitmapMode = bitmapMode || previewSize.sizeMatched;

      if (!this.isSidewaysRotation())
      {
         // 端末が回転している場合はpreview サイズがあっていても一旦preview bitmap に変換
         bitmapMode = true;
      }
      Timber.d("PASS 4");

      // pixel buffer生成
      Timber.d("PASS 5");
      // Buffers for the direct toBitmap path, sized exactly MOVIE_WIDTH x MOVIE_WIDTH*9/16; bitmap
      // mode replaces them below.
      pixelBuffer = new int[Stdlib.MOVIE_WIDTH * Stdlib.MOVIE_WIDTH * 9 / 16];
      frameBitmap = Bitmap.createBitmap(Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_WIDTH * 9 / 16, Bitmap.Config.ARGB_8888);

      Timber.d("PASS 6");
      // 表画面のとき
      if (this.camera.isFlipped())
      {
         // 表画面は中央部分
         yOffset = (previewHeight - Stdlib.MOVIE_WIDTH) / 4 * 2;

         xOffset = previewWidth - Stdlib.MOVIE_WIDTH * 9 / 16;

         if (!fitPreview && this.camera.getRotation() % 360 == 270)
         {
            // センタリングするためx方向の位置も補正
            xOffset = (previewHeight * 9 / 16 - Stdlib.MOVIE_WIDTH) / 4 * 2;
         }

      }
      else
      {
         yOffset = (previewHeight - Stdlib.MOVIE_WIDTH) / 4 * 2;
         xOffset = 0;
      }

      Timber.d("PASS 7 ratio " + statusBarRatio);
      // previewの枠合わせ
      if (fitPreview)
      {
         // Centres the 16:9 band horizontally: half the surplus width, rounded down to even.
         xOffset = (previewWidth - Stdlib.MOVIE_WIDTH * 9 / 16) / 4 * 2;
      }
      Timber.d("PASS 7.5 - " + xOffset + " x " + yOffset + " = " + Stdlib.MOVIE_WIDTH + " " + Stdlib.MOVIE_HEIGHT + " buffer " + previewWidth + " " + previewHeight);

      if (bitmapMode || this.camera.isFlipped())
      {
         // pixel buffer が異なる場合準備
         if (isSidewaysRotation())
         {
            // For a sideways 1280x720 preview this is 720x405, or 291600 ints.
            pixelBuffer = new int[previewHeight * previewHeight * 9 / 16];
            bitmapBuffer = Bitmap.createBitmap(previewHeight, previewHeight * 9 / 16, Bitmap.Config.ARGB_8888);
         }
         else
         {
            pixelBuffer = new int[previewWidth * previewWidth * 9 / 16];
            bitmapBuffer = Bitmap.createBitmap(previewWidth, previewWidth * 9 / 16, Bitmap.Config.ARGB_8888);
         }
         yOffset = 0;

         if (this.camera.isFlipped())
         {
            // For 1280x720 with a ratio of 0.05: 1280 - 405 - 64 = 811, rounded to 810.
            xOffset = (int) (previewWidth - previewHeight * 9 / 16 - previewWidth * statusBarRatio) / 2 * 2;

            if (!fitPreview && this.camera.getRotation() % 360 == 270)
            {
               // センタリングするためx方向の位置も補正
               xOffset = (previewHeight * 9 / 16 - Stdlib.MOVIE_HEIGHT) / 4 * 2 + (int) (previewWidth * statusBarRatio / 2.0f) * 2;
            }
         }

         if (fitPreview)
         {
            // Overrides the front-camera value and is clamped at 0. For 1280x720, (1280-405)/4*2 =
            // 436.
            xOffset = (previewWidth - previewHeight * 9 / 16) / 4 * 2;
            if (xOffset < 0)
            {
               xOffset = 0;
            }
         }

         // 小さい方に合わせる
         float matScale = (float) Stdlib.MOVIE_WIDTH / previewHeight;
         if (!isSidewaysRotation())
         {
            matScale = (float) Stdlib.MOVIE_WIDTH / previewWidth;
         }
         transformMatrix = new Matrix();
         // The negative x scale mirrors the image, and the 180 degree turn for the front camera is
         // applied after it. Both together give a vertical flip.
         if (isFlipped())
         {
            transformMatrix.postScale(-1 * matScale, matScale);
         }
         else
         {
            transformMatrix.postScale(matScale, matScale);
         }
         if (this.camera.isFlipped())
         {
            transformMatrix.postRotate(180);
         }
      }

      // Upright orientations decode with no crop offset.
      if (!isSidewaysRotation())
      {
         // 特殊な場合
         xOffset = 0;
         yOffset = 0;
      }

      // FPS 調整
      int desiredFps = (int) (30 * fpsScale);
      // The fps range is only raised, never lowered, when the camera's maximum is below
      // 30*fpsScale.
      if (getCurrentMaxFps() < desiredFps)
      {
         setOptimalPreviewFps(desiredFps);
      }

      // サイズ合わせ
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
      lp.width = containerWidth;
      // Keeps the preview's aspect on a portrait container: a width of 720 with 1280x720 gives a
      // height of 1280. previewContainer must already be set by attachContainer.
      lp.height = lp.width * previewWidth / previewHeight;

      Timber.d("FRAME SIZE " + lp.width + " " + lp.height + " " + previewWidth + " " + previewHeight + " " + xOffset + " *** " + frameSize + " " + frameSize * previewWidth / previewHeight);
      if (bitmapMode || this.camera.isFlipped())
      {
         lp.width = frameSize;
         lp.height = lp.width * previewWidth / previewHeight;
      }
      if (fitPreview)
      {
         // フレームずらし
         int shift = 0;
         if (bitmapMode || this.camera.isFlipped())
         {
            // Half the height beyond a 16:9 window becomes a negative top margin: for 720x1280,
            // (1280-405)/2 = 437, so the margin is -437.
            shift = lp.height - lp.width * 9 / 16;
         }
         else
         {
            shift = lp.height - containerWidth * 9 / 16;
         }

         shift /= 2;

         lp.setMargins(0, shift * -1, 0, 0);
         Timber.d("FRAME SIZE X " + containerWidth + " " + lp.width + " " + lp.height + " " + previewWidth + " " + previewHeight + " " + xOffset + " " + yOffset + " " + shift);
      }
      Timber.d("FRAME SIZE 2 " + lp.width + " " + lp.height + " " + previewWidth + " " + previewHeight + " " + xOffset);

      if (!isSidewaysRotation())
      {
         // 特殊な場合
         xOffset = 0;
         yOffset = 0;
         lp.width = containerWidth;
         // Upright layouts use the container width and the preview aspect: 1080 with 1280x720
         // gives 607, and the margin (607-607)/2 is 0.
         lp.height = previewHeight * lp.width / previewWidth;

         int marginY = (lp.height - lp.width * 9 / 16) / 2;
         lp.setMargins(0, marginY * -1, 0, 0);

         yOffset = 0;

      }

      if (overlayLayout)
      {
         // Overlay mode discards the computed lp and uses the fixed container size.
         previewContainer.setLayoutParams(createLayoutParams());
      }
      else
      {
         previewContainer.setLayoutParams(lp);
      }

      Timber.d("Build is " + Build.DEVICE + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);

      // プレビュー開始
      Timber.d("DEBUG - preview set");
      if (!camera.isPreviewing())
      {
         Timber.d("DEBUG - preview start");
         // Four bytes per pixel, more than the 1.5 a YUV420SP frame uses. It is allocated only
         // when the preview is not already running.
         previewBuffer = new byte[previewWidth * previewHeight * 4];

         // A single buffer is queued; further frames need setDispatchFlag(true) to queue it again.
         camera.addCallbackBuffer(previewBuffer);

         // コールバックセット
         camera.setPreviewCallbackWithBuffer(this);

         try
         {
            int ori = DisplayHelper.getWindowManager(getContext()).getDefaultDisplay().getRotation();

            // Passes the container's final size and the display rotation from the window manager.
            camera.startPreview(new Size(previewContainer.getLayoutParams().width, previewContainer.getLayoutParams().height), ori);
         }
         catch (Exception exception)
         {
            Timber.e(exception, "startPreview failed");
            DialogUtils.showAlert(getContext(), "Notice:", "Failed to Start Camera Preview: " + exception);
            // Returning here skips the autofocus start below.
            return;
         }
      }

      if (this.camera.isAutoFocusSupported())
      {
         // The focusing flag is cleared first so autoFocus starts fresh after every surface
         // change.
         this.camera.setAutoFocusing(false);
         this.camera.autoFocus();
      }

      logSurfaceChanged();
      Timber.d("Parameter size " + w + " and " + h);

   }

   /**
    * The height is either the container height or 16:9 of the width: 1080 gives (int)607.5 = 607.
    */
   private FrameLayout.LayoutParams createLayoutParams()
   {
      if (fullWidthLayout)
      {
         return new FrameLayout.LayoutParams(containerWidth, containerHeight);
      }
      else
      {
         return new FrameLayout.LayoutParams(containerWidth, (int) (containerWidth * 9f / 16f));
      }
   }

   /**
    * Opens the camera and attaches the holder. An open failure shows a dialog and returns before
    * the holder is attached, so surfaceChanged then returns early because the camera is not open.
    */
   @Override public void surfaceCreated(SurfaceHolder holder)
   {
      Timber.d("surfaceCreated");

      if (!this.camera.isOpen())
      {
         // 未設定の前提に立つ
         this.camera.releaseCamera();
      }

      try
      {
         this.camera.openCamera();
      }
      catch (Exception exception)
      {
         Timber.d("Camera open Error:" + exception);
         showOpenError();
         return;
      }

      // 端末を回転したときに回転させる
      try
      {
         this.camera.updateDisplayOrientation();
      }
      catch (Exception e)
      {
         Timber.e(e, "Camera Rotation Error:" + e);
      }
      catch (NoSuchMethodError e)
      {
         Timber.e(e, "Camera Rotation Error2:" + e);
      }

      try
      {
         this.camera.setPreviewDisplay(holder);
      }
      catch (IOException exception)
      {
         Timber.d("setPreviewDisplay exception:" + exception);
         DialogUtils.showAlert(getContext(), "Notice:", "Failed to Attach Camera Preview: " + exception);
      }
      catch (NullPointerException e)
      {
         // A NullPointerException from attaching the display is reported to the user as a missing
         // permission.
         DialogUtils.showAlert(getContext(), "Notice:", getContext().getString(R.string.permission_not_granted_message));

      }

      Timber.d("surfaceCreated OK");
   }

   /**
    * Called when the holder is destroyed.
    */
   @Override public void surfaceDestroyed(SurfaceHolder holder)
   {
      Timber.d("DEBUG - surface destroyed");
      if (this.camera.isOpen())
      {
         Timber.d(">>> Surface Destroy Event");
         try
         {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();

            Timber.d(">>> Surface Destroy Event OK");
         }
         catch (Exception e)
         {
            Timber.d(">>> Surface Destroy Exception:" + e);
         }

         this.camera.releaseCamera();
      }
   }

   /**
    * Set only by attachContainer and read by surfaceChanged; it is null until attachContainer is
    * called.
    */
   private FrameLayout previewContainer;
   private int containerWidth;
   private int containerHeight;

   /**
    * Stores the container and sizes it at once: overlay mode uses fixed params, and an
    * already-known upright preview uses width times the preview aspect. Otherwise sizing waits for
    * surfaceChanged.
    */
   public void attachContainer(FrameLayout container, int width, int height, boolean fullWidthLayout)
   {
      this.fullWidthLayout = fullWidthLayout;
      previewContainer = container;
      containerWidth = width;
      containerHeight = height;

      if (overlayLayout)
      {
         previewContainer.setLayoutParams(createLayoutParams());
      }
      else if (previewWidth > 0 && !isSidewaysRotation())
      {
         // プレビューサイズに合わせてcontainerを調整する
         FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
         lp.width = containerWidth;
         lp.height = containerWidth * previewHeight / previewWidth;
         container.setLayoutParams(lp);
      }
   }

   public boolean isAutoFocusSupported()
   {
      return this.camera.isAutoFocusSupported();
   }

   public void enableTorch()
   {
      this.camera.enableTorch();
   }

   public boolean isTorchOn()
   {
      return this.camera.isTorchOn();
   }

   /**
    * Applies the new rotation index and frame width, then reruns surfaceChanged with the view's
    * current size when the camera is open. Errors from either call are only logged.
    */
   public void onOrientationChanged(int cameraOrientation, int maxWidth)
   {
      setCameraOrientation(cameraOrientation);

      this.frameSize = maxWidth;
      try
      {
         if (this.camera.isOpen())
         {
            this.camera.updateDisplayOrientation();
            surfaceChanged(getHolder(), 1, getWidth(), getHeight());
         }
      }
      catch (Exception e)
      {
         Timber.e(e, "Camera Rotation Error");
      }
      catch (NoSuchMethodError e)
      {
         Timber.e(e, "Camera Rotation Error2");
      }
   }
}
