/*
 * Holds typed references to the views of one screen layout, so screen code reaches each widget
 * through a field rather than a lookup by id. The abstract class declares one final field per view
 * and a protected constructor that receives all of them by position. MasterActSplicingBindingImpl
 * finds the views in the inflated tree, casts them and passes them in. Each field is set once,
 * during construction, and cannot be reassigned, so a reference stays the same view object for the
 * life of the binding. No binding logic lives here; dirty tracking and rebinding belong to the
 * subclass and ViewDataBinding.
 */
package libm.cameraapp.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.player.NPlayer;
import libp.camera.ui.NoScrollViewPager;
import libp.camera.ui.ViewBattery;
import libp.camera.ui.ViewLinkageImage;
import libp.camera.ui.ViewRocker;
import libp.camera.ui.ruler.ViewRunTimeRuler;
import libp.camera.ui.ruler.ViewZoomRuler;

public abstract class MasterActSplicingBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSplicingWarnOffline;

  @NonNull
  public final Button btnSplicingWarnTips;

  /**
   * Declared as the ViewBattery type, so its own methods are reachable without a cast. The layout
   * must use that class for this id, or the subclass's cast fails while the binding is being
   * created.
   */
  @NonNull
  public final ViewBattery bvSplicingEquipmentPower;

  @NonNull
  public final ConstraintLayout clDetailedModeController;

  @NonNull
  public final ConstraintLayout clJwBigPlay;

  @NonNull
  public final ConstraintLayout clLivePlayCloud;

  @NonNull
  public final ConstraintLayout clLivePlaySd;

  @NonNull
  public final ConstraintLayout clPlayDetailedClose;

  /**
   * This is not the layout root: the subclass fills it from slot 1 of its binding array, while
   * slot 0, the root, goes to clSplicingLayout.
   */
  @NonNull
  public final ConstraintLayout clPlayRoot;

  @NonNull
  public final ConstraintLayout clSplicingEquipmentEthernet;

  @NonNull
  public final ConstraintLayout clSplicingEquipmentPower;

  @NonNull
  public final ConstraintLayout clSplicingEquipmentSignal;

  /**
   * This is the root view of the layout, filled from slot 0. The subclass clears its plain tag
   * right after construction.
   */
  @NonNull
  public final ConstraintLayout clSplicingLayout;

  @NonNull
  public final ConstraintLayout clSplicingLiveBottomBtn;

  @NonNull
  public final ConstraintLayout clSplicingLiveBottomContent;

  @NonNull
  public final ConstraintLayout clSplicingLiveShake;

  @NonNull
  public final ConstraintLayout clSplicingPlaybackRuler;

  @NonNull
  public final ConstraintLayout clSplicingQuickSetting;

  @NonNull
  public final ConstraintLayout clSplicingShake;

  @NonNull
  public final ConstraintLayout clSplicingSolarCharging;

  @NonNull
  public final ConstraintLayout clSplicingStatBar;

  @NonNull
  public final ConstraintLayout clSplicingWarnTips;

  @NonNull
  public final ConstraintLayout clYbHint;

  @NonNull
  public final ConstraintLayout clZoomRuler;

  /**
   * A ConstraintLayout Group changes the visibility of every view it references in the layout XML.
   * That makes gSplicingFull and gSplicingNotFull the handles for switching whole sets of views at
   * once rather than one view at a time.
   */
  @NonNull
  public final Group gSplicingFull;

  /**
   * Despite its field name, this Guideline comes from the id g_splicing_live_full_middle, which is
   * slot 50 in the subclass's table. Search the layout for that id when moving it.
   */
  @NonNull
  public final Guideline guidelineSplicingHalf;

  @NonNull
  public final Group gSplicingNotFull;

  /**
   * gStreamLoading is another Group; the views it governs are listed in the layout XML, not here.
   */
  @NonNull
  public final Group gStreamLoading;

  /**
   * ijkPlayer (IjkVideoView, slot 4) and nPlayer (NPlayer, slot 3) are two separate player views
   * in the same layout, and this class links neither to the other.
   */
  @NonNull
  public final IjkVideoView ijkPlayer;

  @NonNull
  public final ImageView ivFingerTrackClick;

  @NonNull
  public final ImageView ivLivePlayCloud;

  @NonNull
  public final ViewLinkageImage ivLivePlayLinkage;

  @NonNull
  public final ImageView ivLivePlaySd;

  @NonNull
  public final AppCompatImageView ivPlayDetailedClose;

  @NonNull
  public final ImageView ivPlayDetailedOpen;

  @NonNull
  public final ImageView ivReplay;

  /**
   * Whether a field is typed AppCompatImageView or ImageView depends only on the class the layout
   * declares for its id. Changing a widget's class in the XML means changing this field type, the
   * matching constructor parameter and the subclass's cast together.
   */
  @NonNull
  public final AppCompatImageView ivSplicingAllSetting;

  @NonNull
  public final ImageView ivSplicingCloudExpired;

  @NonNull
  public final AppCompatImageView ivSplicingEquipmentSignal;

  @NonNull
  public final AppCompatImageView ivSplicingFullArrowBack;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFull;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullEthernet;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullHdsd;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullMute;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullRecord;

  @NonNull
  public final ImageView ivSplicingLiveFullShakeClose;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullSignal;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullSnap;

  @NonNull
  public final AppCompatImageView ivSplicingLiveFullSpeak;

  @NonNull
  public final ImageView ivSplicingLiveFullZoomAnim;

  @NonNull
  public final AppCompatImageView ivSplicingLiveMute;

  @NonNull
  public final ImageView ivSplicingLiveRecord;

  @NonNull
  public final AppCompatImageView ivSplicingLiveRecordPoint;

  @NonNull
  public final ImageView ivSplicingLiveSnap;

  @NonNull
  public final ImageView ivSplicingLiveSpeak;

  @NonNull
  public final ImageView ivSplicingQuickSetting;

  @NonNull
  public final ImageView ivSplicingShake;

  @NonNull
  public final ImageView ivSplicingSlalarm;

  @NonNull
  public final AppCompatImageView ivSplicingSnapPreview;

  @NonNull
  public final ImageView ivSplicingSolarCharging;

  /**
   * The doubled Splicing mirrors the layout id iv_splicing_splicing_hdsd. This view comes from
   * slot 28 and is a separate view from ivSplicingLiveFullHdsd, which comes from slot 39.
   */
  @NonNull
  public final AppCompatImageView ivSplicingSplicingHdsd;

  @NonNull
  public final ImageView ivSplicingTrack;

  @NonNull
  public final ImageView ivSplicingTrackSmall;

  @NonNull
  public final ImageView ivSplicingUsbCharging;

  @NonNull
  public final ImageView ivSplicingZoomIn;

  @NonNull
  public final ImageView ivSplicingZoomOut;

  /**
   * The ids of this view, of clYbHint, ivYbHint and tvYbHint, and of ivZoomRulerGuide and
   * ivZoomRulerGuide2 are camelCase in the layout (R.id.ivYbClose), unlike the snake_case ids of
   * the other views. The field names match them directly.
   */
  @NonNull
  public final AppCompatImageView ivYbClose;

  @NonNull
  public final AppCompatImageView ivYbHint;

  @NonNull
  public final ImageView ivZoomAnim;

  @NonNull
  public final AppCompatImageView ivZoomRulerGuide;

  /**
   * This is a different view from ivZoomRulerGuide: it comes from slot 109 rather than slot 32. In
   * the subclass's table it sits beside vzrSplicingZoomRuler rather than vzrZoomRuler.
   */
  @NonNull
  public final AppCompatImageView ivZoomRulerGuide2;

  @NonNull
  public final ImageView ivZoomRulerMinus;

  @NonNull
  public final ImageView ivZoomRulerPlus;

  @NonNull
  public final LinearLayout llLivePlayLinkage;

  @NonNull
  public final LinearLayout llSplicingSnapPreview;

  @NonNull
  public final NPlayer nPlayer;

  @NonNull
  public final ProgressBar pbPlaybackLoading;

  @NonNull
  public final ProgressBar pbStreamLoading;

  /**
   * The playControl fields come from consecutive slots 10 to 18. This container is slot 10, then
   * start, position, seek, duration, snap, record, mute and full follow in that slot order.
   */
  @NonNull
  public final ConstraintLayout playControlBottom;

  @NonNull
  public final TextView playControlDuration;

  @NonNull
  public final AppCompatImageView playControlFull;

  @NonNull
  public final AppCompatImageView playControlMute;

  @NonNull
  public final TextView playControlPosition;

  @NonNull
  public final AppCompatImageView playControlRecord;

  /**
   * This is the only SeekBar in this binding. playControlPosition and playControlDuration are
   * plain TextViews, so any time text beside the bar has to be written by screen code.
   */
  @NonNull
  public final SeekBar playControlSeek;

  @NonNull
  public final AppCompatImageView playControlSnap;

  @NonNull
  public final AppCompatImageView playControlStart;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar, and it is the type that
   * AppCompatActivity.setSupportActionBar accepts.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * trvSplicingCloudRuler (slot 75) and trvSplicingSdRuler (slot 74) share the ViewRunTimeRuler
   * type, so swapping them in the constructor list passes Java's type check unnoticed. Keep their
   * positions aligned with the subclass's argument list.
   */
  @NonNull
  public final ViewRunTimeRuler trvSplicingCloudRuler;

  @NonNull
  public final ViewRunTimeRuler trvSplicingSdRuler;

  @NonNull
  public final TextView tvBarSplicingTitle;

  @NonNull
  public final TextView tvLivePlayCloud;

  @NonNull
  public final TextView tvLivePlaySd;

  @NonNull
  public final TextView tvNoVideoTips;

  @NonNull
  public final TextView tvPlayDetailedClose;

  @NonNull
  public final TextView tvSplicing2Live;

  @NonNull
  public final TextView tvSplicingCloudExpiredTxt;

  @NonNull
  public final AppCompatTextView tvSplicingCloudRulerLoad;

  @NonNull
  public final TextView tvSplicingKb;

  @NonNull
  public final TextView tvSplicingLiveFullKb;

  @NonNull
  public final TextView tvSplicingLiveFullLives;

  @NonNull
  public final TextView tvSplicingLiveRecordTime;

  @NonNull
  public final TextView tvSplicingLives;

  @NonNull
  public final TextView tvSplicingOldBadge;

  @NonNull
  public final AppCompatTextView tvSplicingPlaybackDate;

  @NonNull
  public final AppCompatTextView tvSplicingPlaybackEvent;

  @NonNull
  public final TextView tvSplicingQuickSetting;

  @NonNull
  public final TextView tvSplicingShake;

  @NonNull
  public final TextView tvSplicingTrack;

  @NonNull
  public final TextView tvSplicingWarnCustomerService;

  @NonNull
  public final TextView tvSplicingWarnTips;

  @NonNull
  public final TextView tvStreamLoadingProgress;

  @NonNull
  public final TextView tvStreamLoadingState;

  @NonNull
  public final TextView tvStreamLoadingTitle;

  @NonNull
  public final TextView tvYbHint;

  @NonNull
  public final View vSplicingFullTopMask;

  @NonNull
  public final View vSplicingLiveBottomBg;

  @NonNull
  public final NoScrollViewPager vpSplicingPlayback;

  /**
   * There are two ViewRocker instances: vrSplicingLiveFullShake from slot 48 and
   * vrSplicingLiveShake from slot 107. Nothing in this class ties their state together.
   */
  @NonNull
  public final ViewRocker vrSplicingLiveFullShake;

  @NonNull
  public final ViewRocker vrSplicingLiveShake;

  /**
   * There are two ViewZoomRuler instances: vzrSplicingZoomRuler from slot 108 and vzrZoomRuler
   * from slot 33. Updates to one are not copied to the other here.
   */
  @NonNull
  public final ViewZoomRuler vzrSplicingZoomRuler;

  @NonNull
  public final ViewZoomRuler vzrZoomRuler;

  /**
   * Takes the binding component, root view and local field count for ViewDataBinding, then one
   * view per field in field declaration order. Arguments are matched purely by position, so a
   * caller whose list drifts out of step crosses views silently whenever the neighbours share a
   * type, such as the two ViewRunTimeRuler or the many TextView parameters. Type checking only
   * catches a swap between different types.
   */
  protected MasterActSplicingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSplicingWarnOffline, Button btnSplicingWarnTips, ViewBattery bvSplicingEquipmentPower,
      ConstraintLayout clDetailedModeController, ConstraintLayout clJwBigPlay,
      ConstraintLayout clLivePlayCloud, ConstraintLayout clLivePlaySd,
      ConstraintLayout clPlayDetailedClose, ConstraintLayout clPlayRoot,
      ConstraintLayout clSplicingEquipmentEthernet, ConstraintLayout clSplicingEquipmentPower,
      ConstraintLayout clSplicingEquipmentSignal, ConstraintLayout clSplicingLayout,
      ConstraintLayout clSplicingLiveBottomBtn, ConstraintLayout clSplicingLiveBottomContent,
      ConstraintLayout clSplicingLiveShake, ConstraintLayout clSplicingPlaybackRuler,
      ConstraintLayout clSplicingQuickSetting, ConstraintLayout clSplicingShake,
      ConstraintLayout clSplicingSolarCharging, ConstraintLayout clSplicingStatBar,
      ConstraintLayout clSplicingWarnTips, ConstraintLayout clYbHint,
      ConstraintLayout clZoomRuler, Group gSplicingFull, Guideline guidelineSplicingHalf,
      Group gSplicingNotFull, Group gStreamLoading, IjkVideoView ijkPlayer,
      ImageView ivFingerTrackClick, ImageView ivLivePlayCloud, ViewLinkageImage ivLivePlayLinkage,
      ImageView ivLivePlaySd, AppCompatImageView ivPlayDetailedClose, ImageView ivPlayDetailedOpen,
      ImageView ivReplay, AppCompatImageView ivSplicingAllSetting,
      ImageView ivSplicingCloudExpired, AppCompatImageView ivSplicingEquipmentSignal,
      AppCompatImageView ivSplicingFullArrowBack, AppCompatImageView ivSplicingLiveFull,
      AppCompatImageView ivSplicingLiveFullEthernet, AppCompatImageView ivSplicingLiveFullHdsd,
      AppCompatImageView ivSplicingLiveFullMute, AppCompatImageView ivSplicingLiveFullRecord,
      ImageView ivSplicingLiveFullShakeClose, AppCompatImageView ivSplicingLiveFullSignal,
      AppCompatImageView ivSplicingLiveFullSnap, AppCompatImageView ivSplicingLiveFullSpeak,
      ImageView ivSplicingLiveFullZoomAnim, AppCompatImageView ivSplicingLiveMute,
      ImageView ivSplicingLiveRecord, AppCompatImageView ivSplicingLiveRecordPoint,
      ImageView ivSplicingLiveSnap, ImageView ivSplicingLiveSpeak,
      ImageView ivSplicingQuickSetting, ImageView ivSplicingShake, ImageView ivSplicingSlalarm,
      AppCompatImageView ivSplicingSnapPreview, ImageView ivSplicingSolarCharging,
      AppCompatImageView ivSplicingSplicingHdsd, ImageView ivSplicingTrack,
      ImageView ivSplicingTrackSmall, ImageView ivSplicingUsbCharging,
      ImageView ivSplicingZoomIn, ImageView ivSplicingZoomOut, AppCompatImageView ivYbClose,
      AppCompatImageView ivYbHint, ImageView ivZoomAnim, AppCompatImageView ivZoomRulerGuide,
      AppCompatImageView ivZoomRulerGuide2, ImageView ivZoomRulerMinus, ImageView ivZoomRulerPlus,
      LinearLayout llLivePlayLinkage, LinearLayout llSplicingSnapPreview, NPlayer nPlayer,
      ProgressBar pbPlaybackLoading, ProgressBar pbStreamLoading,
      ConstraintLayout playControlBottom, TextView playControlDuration,
      AppCompatImageView playControlFull, AppCompatImageView playControlMute,
      TextView playControlPosition, AppCompatImageView playControlRecord, SeekBar playControlSeek,
      AppCompatImageView playControlSnap, AppCompatImageView playControlStart, Toolbar toolbar,
      ViewRunTimeRuler trvSplicingCloudRuler, ViewRunTimeRuler trvSplicingSdRuler,
      TextView tvBarSplicingTitle, TextView tvLivePlayCloud, TextView tvLivePlaySd,
      TextView tvNoVideoTips, TextView tvPlayDetailedClose, TextView tvSplicing2Live,
      TextView tvSplicingCloudExpiredTxt, AppCompatTextView tvSplicingCloudRulerLoad,
      TextView tvSplicingKb, TextView tvSplicingLiveFullKb, TextView tvSplicingLiveFullLives,
      TextView tvSplicingLiveRecordTime, TextView tvSplicingLives, TextView tvSplicingOldBadge,
      AppCompatTextView tvSplicingPlaybackDate, AppCompatTextView tvSplicingPlaybackEvent,
      TextView tvSplicingQuickSetting, TextView tvSplicingShake, TextView tvSplicingTrack,
      TextView tvSplicingWarnCustomerService, TextView tvSplicingWarnTips,
      TextView tvStreamLoadingProgress, TextView tvStreamLoadingState,
      TextView tvStreamLoadingTitle, TextView tvYbHint, View vSplicingFullTopMask,
      View vSplicingLiveBottomBg, NoScrollViewPager vpSplicingPlayback, ViewRocker vrSplicingLiveFullShake,
      ViewRocker vrSplicingLiveShake, ViewZoomRuler vzrSplicingZoomRuler,
      ViewZoomRuler vzrZoomRuler) {
    // Java requires the superclass call before any field assignment. _localFieldCount sizes the
    // set of observed local fields in ViewDataBinding; the subclass passes 0, so none are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    // Each line stores the reference exactly as received. Because the fields are final, this
    // constructor is the only place they can be set, and a null argument would stay null.
    this.btnSplicingWarnOffline = btnSplicingWarnOffline;
    this.btnSplicingWarnTips = btnSplicingWarnTips;
    this.bvSplicingEquipmentPower = bvSplicingEquipmentPower;
    this.clDetailedModeController = clDetailedModeController;
    this.clJwBigPlay = clJwBigPlay;
    this.clLivePlayCloud = clLivePlayCloud;
    this.clLivePlaySd = clLivePlaySd;
    this.clPlayDetailedClose = clPlayDetailedClose;
    this.clPlayRoot = clPlayRoot;
    this.clSplicingEquipmentEthernet = clSplicingEquipmentEthernet;
    this.clSplicingEquipmentPower = clSplicingEquipmentPower;
    this.clSplicingEquipmentSignal = clSplicingEquipmentSignal;
    this.clSplicingLayout = clSplicingLayout;
    this.clSplicingLiveBottomBtn = clSplicingLiveBottomBtn;
    this.clSplicingLiveBottomContent = clSplicingLiveBottomContent;
    this.clSplicingLiveShake = clSplicingLiveShake;
    this.clSplicingPlaybackRuler = clSplicingPlaybackRuler;
    this.clSplicingQuickSetting = clSplicingQuickSetting;
    this.clSplicingShake = clSplicingShake;
    this.clSplicingSolarCharging = clSplicingSolarCharging;
    this.clSplicingStatBar = clSplicingStatBar;
    this.clSplicingWarnTips = clSplicingWarnTips;
    this.clYbHint = clYbHint;
    this.clZoomRuler = clZoomRuler;
    this.gSplicingFull = gSplicingFull;
    this.guidelineSplicingHalf = guidelineSplicingHalf;
    this.gSplicingNotFull = gSplicingNotFull;
    this.gStreamLoading = gStreamLoading;
    this.ijkPlayer = ijkPlayer;
    this.ivFingerTrackClick = ivFingerTrackClick;
    this.ivLivePlayCloud = ivLivePlayCloud;
    this.ivLivePlayLinkage = ivLivePlayLinkage;
    this.ivLivePlaySd = ivLivePlaySd;
    this.ivPlayDetailedClose = ivPlayDetailedClose;
    this.ivPlayDetailedOpen = ivPlayDetailedOpen;
    this.ivReplay = ivReplay;
    this.ivSplicingAllSetting = ivSplicingAllSetting;
    this.ivSplicingCloudExpired = ivSplicingCloudExpired;
    this.ivSplicingEquipmentSignal = ivSplicingEquipmentSignal;
    this.ivSplicingFullArrowBack = ivSplicingFullArrowBack;
    this.ivSplicingLiveFull = ivSplicingLiveFull;
    this.ivSplicingLiveFullEthernet = ivSplicingLiveFullEthernet;
    this.ivSplicingLiveFullHdsd = ivSplicingLiveFullHdsd;
    this.ivSplicingLiveFullMute = ivSplicingLiveFullMute;
    this.ivSplicingLiveFullRecord = ivSplicingLiveFullRecord;
    this.ivSplicingLiveFullShakeClose = ivSplicingLiveFullShakeClose;
    this.ivSplicingLiveFullSignal = ivSplicingLiveFullSignal;
    this.ivSplicingLiveFullSnap = ivSplicingLiveFullSnap;
    this.ivSplicingLiveFullSpeak = ivSplicingLiveFullSpeak;
    this.ivSplicingLiveFullZoomAnim = ivSplicingLiveFullZoomAnim;
    this.ivSplicingLiveMute = ivSplicingLiveMute;
    this.ivSplicingLiveRecord = ivSplicingLiveRecord;
    this.ivSplicingLiveRecordPoint = ivSplicingLiveRecordPoint;
    this.ivSplicingLiveSnap = ivSplicingLiveSnap;
    this.ivSplicingLiveSpeak = ivSplicingLiveSpeak;
    this.ivSplicingQuickSetting = ivSplicingQuickSetting;
    this.ivSplicingShake = ivSplicingShake;
    this.ivSplicingSlalarm = ivSplicingSlalarm;
    this.ivSplicingSnapPreview = ivSplicingSnapPreview;
    this.ivSplicingSolarCharging = ivSplicingSolarCharging;
    this.ivSplicingSplicingHdsd = ivSplicingSplicingHdsd;
    this.ivSplicingTrack = ivSplicingTrack;
    this.ivSplicingTrackSmall = ivSplicingTrackSmall;
    this.ivSplicingUsbCharging = ivSplicingUsbCharging;
    this.ivSplicingZoomIn = ivSplicingZoomIn;
    this.ivSplicingZoomOut = ivSplicingZoomOut;
    this.ivYbClose = ivYbClose;
    this.ivYbHint = ivYbHint;
    this.ivZoomAnim = ivZoomAnim;
    this.ivZoomRulerGuide = ivZoomRulerGuide;
    this.ivZoomRulerGuide2 = ivZoomRulerGuide2;
    this.ivZoomRulerMinus = ivZoomRulerMinus;
    this.ivZoomRulerPlus = ivZoomRulerPlus;
    this.llLivePlayLinkage = llLivePlayLinkage;
    this.llSplicingSnapPreview = llSplicingSnapPreview;
    this.nPlayer = nPlayer;
    this.pbPlaybackLoading = pbPlaybackLoading;
    this.pbStreamLoading = pbStreamLoading;
    this.playControlBottom = playControlBottom;
    this.playControlDuration = playControlDuration;
    this.playControlFull = playControlFull;
    this.playControlMute = playControlMute;
    this.playControlPosition = playControlPosition;
    this.playControlRecord = playControlRecord;
    this.playControlSeek = playControlSeek;
    this.playControlSnap = playControlSnap;
    this.playControlStart = playControlStart;
    this.toolbar = toolbar;
    this.trvSplicingCloudRuler = trvSplicingCloudRuler;
    this.trvSplicingSdRuler = trvSplicingSdRuler;
    this.tvBarSplicingTitle = tvBarSplicingTitle;
    this.tvLivePlayCloud = tvLivePlayCloud;
    this.tvLivePlaySd = tvLivePlaySd;
    this.tvNoVideoTips = tvNoVideoTips;
    this.tvPlayDetailedClose = tvPlayDetailedClose;
    this.tvSplicing2Live = tvSplicing2Live;
    this.tvSplicingCloudExpiredTxt = tvSplicingCloudExpiredTxt;
    this.tvSplicingCloudRulerLoad = tvSplicingCloudRulerLoad;
    this.tvSplicingKb = tvSplicingKb;
    this.tvSplicingLiveFullKb = tvSplicingLiveFullKb;
    this.tvSplicingLiveFullLives = tvSplicingLiveFullLives;
    this.tvSplicingLiveRecordTime = tvSplicingLiveRecordTime;
    this.tvSplicingLives = tvSplicingLives;
    this.tvSplicingOldBadge = tvSplicingOldBadge;
    this.tvSplicingPlaybackDate = tvSplicingPlaybackDate;
    this.tvSplicingPlaybackEvent = tvSplicingPlaybackEvent;
    this.tvSplicingQuickSetting = tvSplicingQuickSetting;
    this.tvSplicingShake = tvSplicingShake;
    this.tvSplicingTrack = tvSplicingTrack;
    this.tvSplicingWarnCustomerService = tvSplicingWarnCustomerService;
    this.tvSplicingWarnTips = tvSplicingWarnTips;
    this.tvStreamLoadingProgress = tvStreamLoadingProgress;
    this.tvStreamLoadingState = tvStreamLoadingState;
    this.tvStreamLoadingTitle = tvStreamLoadingTitle;
    this.tvYbHint = tvYbHint;
    this.vSplicingFullTopMask = vSplicingFullTopMask;
    this.vSplicingLiveBottomBg = vSplicingLiveBottomBg;
    this.vpSplicingPlayback = vpSplicingPlayback;
    this.vrSplicingLiveFullShake = vrSplicingLiveFullShake;
    this.vrSplicingLiveShake = vrSplicingLiveShake;
    this.vzrSplicingZoomRuler = vzrSplicingZoomRuler;
    this.vzrZoomRuler = vzrZoomRuler;
  }
}
