/*
 * Holds direct references to the views of one screen layout, so callers reach each widget through
 * a named field instead of looking it up by id. An abstract class extends the data binding base
 * class ViewDataBinding. Its only constructor receives every view, passes the binding component,
 * root view and local field count to the superclass, then stores each view in a public final
 * field. Nothing here reads, changes or listens to any view. The stored references are the only
 * state, and callers share it by reading the fields.
 */
package libm.cameraapp.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.player.NPlayer;
import libp.camera.ui.NoScrollViewPager;
import libp.camera.ui.ViewBattery;
import libp.camera.ui.ViewLinkageImage;
import libp.camera.ui.ViewRocker;
import libp.camera.ui.ruler.ViewRunTimeRuler;
import libp.camera.ui.ruler.ViewZoomRuler;

/**
 * Abstract, so an instance exists only through a concrete subclass that calls the protected
 * constructor with real views. Every field is public and final: any code holding the binding can
 * read a view directly, but no code can point a field at a different view after construction.
 */
public abstract class MasterActStreamBinding extends ViewDataBinding {
    /**
     * The two buttons are separate fields with no link between them here, so enabling or showing
     * one never affects the other unless calling code does it.
     */
    public final android.widget.Button buttonEndRecord;
    
    public final android.widget.Button buttonStartRecord;
    
    /**
     * Typed as the project's own ViewBattery rather than a platform widget, so its own methods are
     * callable without a cast.
     */
    public final libp.camera.ui.ViewBattery masterViewBattery;
    
    /**
     * These ConstraintLayout containers are stored under their own names. Showing or hiding one of
     * them also changes the visibility of every child laid out inside it, which the nested views
     * do not need to handle themselves.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout modelAngle;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelAngleAuto;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelBottomBar;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelCenterParent;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelDelayRecord;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelFrameRate;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelHCEnv;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelLeftSubBar;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelLiveControl;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelPreview;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelPushStream;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelRecording;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelShortcut;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelStreamIn;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelSwitch;
    
    public final androidx.constraintlayout.widget.ConstraintLayout modelTorch;
    
    /**
     * The eight numbered containers use the imported simple name ConstraintLayout, which is the
     * same type as the fully qualified fields above. No array or list groups them, so code that
     * loops over them must name all eight fields itself.
     */
    public final ConstraintLayout modelLayout1;
    
    public final ConstraintLayout modelLayout2;
    
    public final ConstraintLayout modelLayout3;
    
    public final ConstraintLayout modelLayout4;
    
    public final ConstraintLayout modelLayout5;
    
    public final ConstraintLayout modelLayout6;
    
    public final ConstraintLayout modelLayout7;
    
    public final ConstraintLayout modelLayout8;
    
    /**
     * A ConstraintLayout Group applies visibility and elevation to all the views it references.
     * Setting visibility on one referenced view directly can be undone the next time the group's
     * visibility is applied.
     */
    public final Group prodGroup;
    
    /**
     * A Guideline is a zero-size helper that other views are constrained to. It is not drawn, so
     * moving it shifts the views constrained to it rather than showing anything.
     */
    public final androidx.constraintlayout.widget.Guideline prodLineRight;
    
    /**
     * Like prodGroup, these two groups control their referenced views as a unit, so the same
     * caution about setting member visibility one by one applies.
     */
    public final androidx.constraintlayout.widget.Group prodLinkAudioDuringRecord;
    
    public final androidx.constraintlayout.widget.Group prodLivePaddings;
    
    /**
     * Both small players share the IjkVideoView type but are independent instances. Starting,
     * stopping or releasing one has no effect on the other or on videoView.
     */
    public final libp.camera.com.ui.ijk.media.IjkVideoView smallVideoView1;
    
    public final libp.camera.com.ui.ijk.media.IjkVideoView smallVideoView2;
    
    /**
     * Declared as plain ImageView, so only ImageView methods are available on these fields without
     * a cast.
     */
    public final android.widget.ImageView viewA;
    
    public final android.widget.ImageView viewB;
    
    /**
     * Uses the project's ViewLinkageImage type, so its own methods are callable directly on this
     * field.
     */
    public final libp.camera.ui.ViewLinkageImage viewLinkage;
    
    public final android.widget.ImageView viewMainCamera;
    
    /**
     * The image fields mix ImageView and its subclass AppCompatImageView. The declared type
     * decides which methods compile: AppCompat-only calls work on fields such as this one, but not
     * on ImageView fields like viewModeFront, even when both sit in the same row of controls.
     */
    public final androidx.appcompat.widget.AppCompatImageView viewModeBoth;
    
    public final android.widget.ImageView viewModeFront;
    
    public final android.widget.ImageView viewModeRear;
    
    public final androidx.appcompat.widget.AppCompatImageView viewShotVideoBoth;
    
    public final android.widget.ImageView viewShotVideoFront;
    
    public final androidx.appcompat.widget.AppCompatImageView viewShotVideoRear;
    
    public final androidx.appcompat.widget.AppCompatImageView vModelAllocLeft;
    
    public final androidx.appcompat.widget.AppCompatImageView vModelAllocRight;
    
    public final androidx.appcompat.widget.AppCompatImageView vModelHScreen;
    
    public final androidx.appcompat.widget.AppCompatImageView vModelVScreen;
    
    public final androidx.appcompat.widget.AppCompatImageView vModelWVScreen;
    
    /**
     * Declared with the imported simple name AppCompatImageView. This is the same type as the
     * fully qualified neighbours, so the two spellings can be changed freely without affecting
     * behaviour.
     */
    public final AppCompatImageView vModelScreen;
    
    public final android.widget.ImageView vPushStream;
    
    public final androidx.appcompat.widget.AppCompatImageView vPushStreamStop;
    
    public final androidx.appcompat.widget.AppCompatImageView vTorchBoth;
    
    public final androidx.appcompat.widget.AppCompatImageView vTorchFront;
    
    /**
     * The number in each of these four names is part of the name only. They are separate fields of
     * mixed types, and modeStream90 alone is AppCompatImageView, so code that picks one by a
     * numeric value must map that value to the field by hand.
     */
    public final android.widget.ImageView modeStream0;
    
    public final android.widget.ImageView modeStream180;
    
    public final android.widget.ImageView modeStream270;
    
    public final androidx.appcompat.widget.AppCompatImageView modeStream90;
    
    public final android.widget.ImageView modeStreamIn;
    
    /**
     * These two fields have different declared types, ImageView and AppCompatImageView, even
     * though they sit side by side. A helper written to take both must accept ImageView.
     */
    public final android.widget.ImageView mVTopLDexFragNext;
    
    public final androidx.appcompat.widget.AppCompatImageView mVTopLDexFragPop;
    
    public final android.widget.ImageView vModelHc;
    
    public final android.widget.ImageView vModelOff;
    
    /**
     * Twenty-one icon fields run from iconView1 to iconView21 with no gaps, and no collection
     * holds them. Iterating over them means listing every field. Fields 5, 7, 13, 14, 18 and 19
     * are AppCompatImageView and the rest are ImageView.
     */
    public final ImageView iconView1;
    
    public final ImageView iconView2;
    
    public final ImageView iconView3;
    
    public final ImageView iconView4;
    
    public final AppCompatImageView iconView5;
    
    public final ImageView iconView6;
    
    public final AppCompatImageView iconView7;
    
    public final ImageView iconView8;
    
    public final ImageView iconView9;
    
    public final ImageView iconView10;
    
    public final ImageView iconView11;
    
    public final ImageView iconView12;
    
    public final AppCompatImageView iconView13;
    
    public final AppCompatImageView iconView14;
    
    public final ImageView iconView15;
    
    public final ImageView iconView16;
    
    public final ImageView iconView17;
    
    public final AppCompatImageView iconView18;
    
    public final AppCompatImageView iconView19;
    
    public final ImageView iconView20;
    
    public final ImageView iconView21;
    
    /**
     * This field holds a nested binding of type LayoutAovEventTypeBinding, not a View. Its own
     * widgets are reached through its fields, and its root view through the binding's getRoot
     * method from ViewDataBinding.
     */
    public final LayoutAovEventTypeBinding vRockerTmpR;
    
    /**
     * These two LinearLayouts are containers. Views added to or removed from them at run time do
     * not change any field of this binding, because every field was fixed when the constructor
     * ran.
     */
    public final android.widget.LinearLayout vRockerTmpUI;
    
    public final android.widget.LinearLayout vRockersContainer;
    
    /**
     * The main player uses the NPlayer type. This is separate from the two IjkVideoView fields, so
     * player-specific calls must target the right type.
     */
    public final libp.camera.player.NPlayer videoView;
    
    /**
     * Two independent progress bars. Updating one never updates the other.
     */
    public final android.widget.ProgressBar vLeftProgress;
    
    public final android.widget.ProgressBar vMasterProgress;
    
    /**
     * A ConstraintLayout kept as its own field so touch or layout handling can be attached to it
     * directly.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout constraintGesture;
    
    public final android.widget.TextView vFocusTip;
    
    /**
     * The three image fields around here mix declared types: vWifi and vPanDial are
     * AppCompatImageView, masterIvTip is AppCompatImageView under its simple name, and none is
     * shared with another field.
     */
    public final androidx.appcompat.widget.AppCompatImageView vWifi;
    
    public final androidx.appcompat.widget.AppCompatImageView vPanDial;
    
    public final TextView masterTip;
    
    public final AppCompatImageView masterIvTip;
    
    /**
     * Any change listener and value range for this SeekBar are set elsewhere. This class only
     * stores the reference.
     */
    public final android.widget.SeekBar panControlSeekBar;
    
    public final AppCompatImageView mMasterBtnBack;
    
    public final AppCompatImageView mMasterBtnPhoto;
    
    /**
     * Another ConstraintLayout Group, so it controls the visibility of its referenced views as a
     * unit.
     */
    public final androidx.constraintlayout.widget.Group masterManual;
    
    /**
     * The RecyclerView is stored without an adapter or layout manager being set here. It shows
     * nothing until calling code supplies both.
     */
    public final RecyclerView msgRecyclerView;
    
    /**
     * A Toolbar from AppCompat. Using it as an action bar requires the host to register it.
     * Storing it here does not do that.
     */
    public final androidx.appcompat.widget.Toolbar toolbar;
    
    /**
     * Both rulers are ViewRunTimeRuler instances and independent of each other. Compare with
     * vRunTimeRuler and vRunTimeRulerM below, which are typed only as View.
     */
    public final ViewRunTimeRuler viewRulerFK;
    
    public final ViewRunTimeRuler viewRulerMM;
    
    /**
     * Text fields on the left and the live area share the plain TextView type. Because the
     * constructor takes many TextView parameters in a row, swapping two of them still compiles and
     * silently binds each field to the other's view.
     */
    public final TextView vLeftBottom;
    
    public final TextView vLeftInfo;
    
    public final TextView vLeftMessage;
    
    public final TextView vLeftSubVersion;
    
    public final TextView vLeftTime;
    
    public final TextView vLeftTop;
    
    public final TextView vLeftTopInfo;
    
    public final TextView vLeftVersion;
    
    public final TextView vLiveTime;
    
    public final TextView vLiveUnit;
    
    public final TextView vLiveText;
    
    /**
     * These AppCompatTextView fields allow AppCompat text methods without a cast, unlike the plain
     * TextView fields between them.
     */
    public final androidx.appcompat.widget.AppCompatTextView vMasterEvF;
    
    public final TextView vMasterModelName;
    
    public final androidx.appcompat.widget.AppCompatTextView vMasterNumberTimer;
    
    public final TextView vMasterVersion;
    
    public final TextView vMasterVersionM;
    
    public final androidx.appcompat.widget.AppCompatTextView vRecordingAudio;
    
    public final androidx.appcompat.widget.AppCompatTextView vRecordingVideo;
    
    /**
     * Seven numbered fields run from vRightBottom0 to vRightBottom6. As with the icons, no array
     * holds them, so code that indexes by number must map each index to its field.
     */
    public final TextView vRightBottom0;
    
    public final TextView vRightBottom1;
    
    public final TextView vRightBottom2;
    
    public final TextView vRightBottom3;
    
    public final TextView vRightBottom4;
    
    public final TextView vRightBottom5;
    
    public final TextView vRightBottom6;
    
    /**
     * The two key text fields are AppCompatTextView, unlike the vRightBottom0 to vRightBottom6
     * fields just above, which are TextView.
     */
    public final androidx.appcompat.widget.AppCompatTextView vRightBottomKeyL;
    
    public final androidx.appcompat.widget.AppCompatTextView vRightBottomKeyR;
    
    public final TextView vRightInfo;
    
    public final TextView vRightTop;
    
    public final TextView vRightTopHoover;
    
    public final TextView vRightTopSpeed;
    
    public final TextView vRightTopUserAlarm;
    
    public final TextView vRTopNoSdWarning;
    
    /**
     * Declared only as View, so ruler-specific methods are not available here without a cast.
     * These fields are distinct from viewRulerFK and viewRulerMM.
     */
    public final View vRunTimeRuler;
    
    public final View vRunTimeRulerM;
    
    /**
     * Typed as the project's NoScrollViewPager, so its pages and adapter are managed through that
     * type's own methods.
     */
    public final NoScrollViewPager vViewPager;
    
    /**
     * Three ViewRocker fields hold separate instances. Input on one does not reach the others
     * through this class.
     */
    public final ViewRocker vRocker;
    
    public final ViewRocker vRocker2;
    
    public final ViewRocker vRocker3;
    
    /**
     * Two ViewZoomRuler instances, kept independent in the same way as the rockers.
     */
    public final ViewZoomRuler vZoomRuler;
    
    public final ViewZoomRuler vZoomRulerR;
    
    /**
     * Every parameter is stored in the field with the same name, in declaration order. The caller
     * must pass views in exactly this order. Many neighbouring parameters share a type, so an
     * argument in the wrong place compiles and binds a field to the wrong view. No argument is
     * checked, and a null is stored as given.
     */
    protected MasterActStreamBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button buttonEndRecord, android.widget.Button buttonStartRecord, libp.camera.ui.ViewBattery masterViewBattery
        , androidx.constraintlayout.widget.ConstraintLayout modelAngle
        , androidx.constraintlayout.widget.ConstraintLayout modelAngleAuto
        , androidx.constraintlayout.widget.ConstraintLayout modelBottomBar
        , androidx.constraintlayout.widget.ConstraintLayout modelCenterParent
        , androidx.constraintlayout.widget.ConstraintLayout modelDelayRecord
        , androidx.constraintlayout.widget.ConstraintLayout modelFrameRate
        , androidx.constraintlayout.widget.ConstraintLayout modelHCEnv
        , androidx.constraintlayout.widget.ConstraintLayout modelLeftSubBar
        , androidx.constraintlayout.widget.ConstraintLayout modelLiveControl
        , androidx.constraintlayout.widget.ConstraintLayout modelPreview
        , androidx.constraintlayout.widget.ConstraintLayout modelPushStream
        , androidx.constraintlayout.widget.ConstraintLayout modelRecording
        , androidx.constraintlayout.widget.ConstraintLayout modelShortcut
        , androidx.constraintlayout.widget.ConstraintLayout modelStreamIn
        , androidx.constraintlayout.widget.ConstraintLayout modelSwitch
        , androidx.constraintlayout.widget.ConstraintLayout modelTorch
        , ConstraintLayout modelLayout1, ConstraintLayout modelLayout2
        , ConstraintLayout modelLayout3, ConstraintLayout modelLayout4
        , ConstraintLayout modelLayout5, ConstraintLayout modelLayout6
        , ConstraintLayout modelLayout7, ConstraintLayout modelLayout8
        , Group prodGroup
        , androidx.constraintlayout.widget.Guideline prodLineRight
        , androidx.constraintlayout.widget.Group prodLinkAudioDuringRecord
        , androidx.constraintlayout.widget.Group prodLivePaddings
        , libp.camera.com.ui.ijk.media.IjkVideoView smallVideoView1
        , libp.camera.com.ui.ijk.media.IjkVideoView smallVideoView2, android.widget.ImageView viewA
        , android.widget.ImageView viewB, libp.camera.ui.ViewLinkageImage viewLinkage
        , android.widget.ImageView viewMainCamera
        , androidx.appcompat.widget.AppCompatImageView viewModeBoth
        , android.widget.ImageView viewModeFront, android.widget.ImageView viewModeRear
        , androidx.appcompat.widget.AppCompatImageView viewShotVideoBoth
        , android.widget.ImageView viewShotVideoFront
        , androidx.appcompat.widget.AppCompatImageView viewShotVideoRear
        , androidx.appcompat.widget.AppCompatImageView vModelAllocLeft
        , androidx.appcompat.widget.AppCompatImageView vModelAllocRight
        , androidx.appcompat.widget.AppCompatImageView vModelHScreen
        , androidx.appcompat.widget.AppCompatImageView vModelVScreen
        , androidx.appcompat.widget.AppCompatImageView vModelWVScreen
        , AppCompatImageView vModelScreen
        , android.widget.ImageView vPushStream
        , androidx.appcompat.widget.AppCompatImageView vPushStreamStop
        , androidx.appcompat.widget.AppCompatImageView vTorchBoth
        , androidx.appcompat.widget.AppCompatImageView vTorchFront
        , android.widget.ImageView modeStream0
        , android.widget.ImageView modeStream180, android.widget.ImageView modeStream270
        , androidx.appcompat.widget.AppCompatImageView modeStream90
        , android.widget.ImageView modeStreamIn, android.widget.ImageView mVTopLDexFragNext
        , androidx.appcompat.widget.AppCompatImageView mVTopLDexFragPop
        , android.widget.ImageView vModelHc, android.widget.ImageView vModelOff
        , ImageView iconView1, ImageView iconView2, ImageView iconView3, ImageView iconView4
        , AppCompatImageView iconView5, ImageView iconView6, AppCompatImageView iconView7
        , ImageView iconView8, ImageView iconView9, ImageView iconView10, ImageView iconView11
        , ImageView iconView12, AppCompatImageView iconView13, AppCompatImageView iconView14
        , ImageView iconView15, ImageView iconView16, ImageView iconView17
        , AppCompatImageView iconView18, AppCompatImageView iconView19
        , ImageView iconView20, ImageView iconView21
        , LayoutAovEventTypeBinding vRockerTmpR
        , android.widget.LinearLayout vRockerTmpUI
        , android.widget.LinearLayout vRockersContainer, libp.camera.player.NPlayer videoView
        , android.widget.ProgressBar vLeftProgress, android.widget.ProgressBar vMasterProgress
        , androidx.constraintlayout.widget.ConstraintLayout constraintGesture
        , android.widget.TextView vFocusTip
        , androidx.appcompat.widget.AppCompatImageView vWifi
        , androidx.appcompat.widget.AppCompatImageView vPanDial, TextView masterTip
        , AppCompatImageView masterIvTip, android.widget.SeekBar panControlSeekBar
        , AppCompatImageView mMasterBtnBack, AppCompatImageView mMasterBtnPhoto
        , androidx.constraintlayout.widget.Group masterManual, RecyclerView msgRecyclerView
        , androidx.appcompat.widget.Toolbar toolbar, ViewRunTimeRuler viewRulerFK, ViewRunTimeRuler viewRulerMM
        , TextView vLeftBottom, TextView vLeftInfo, TextView vLeftMessage, TextView vLeftSubVersion
        , TextView vLeftTime, TextView vLeftTop, TextView vLeftTopInfo, TextView vLeftVersion
        , TextView vLiveTime, TextView vLiveUnit, TextView vLiveText
        , androidx.appcompat.widget.AppCompatTextView vMasterEvF
        , TextView vMasterModelName, androidx.appcompat.widget.AppCompatTextView vMasterNumberTimer
        , TextView vMasterVersion, TextView vMasterVersionM
        , androidx.appcompat.widget.AppCompatTextView vRecordingAudio
        , androidx.appcompat.widget.AppCompatTextView vRecordingVideo, TextView vRightBottom0
        , TextView vRightBottom1, TextView vRightBottom2, TextView vRightBottom3, TextView vRightBottom4
        , TextView vRightBottom5, TextView vRightBottom6
        , androidx.appcompat.widget.AppCompatTextView vRightBottomKeyL
        , androidx.appcompat.widget.AppCompatTextView vRightBottomKeyR, TextView vRightInfo
        , TextView vRightTop, TextView vRightTopHoover, TextView vRightTopSpeed, TextView vRightTopUserAlarm
        , TextView vRTopNoSdWarning, View vRunTimeRuler, View vRunTimeRulerM
        , NoScrollViewPager vViewPager, ViewRocker vRocker, ViewRocker vRocker2, ViewRocker vRocker3
        , ViewZoomRuler vZoomRuler, ViewZoomRuler vZoomRulerR) {
        // Java requires the superclass call to come first. The binding component, root view and
        // local field count go to ViewDataBinding unchanged, and the root passed here is what
        // getRoot later returns.
        super(_bindingComponent, _root, _localFieldCount);
        // Because every field is final, each must be assigned exactly once in this constructor.
        // Removing an assignment, or adding a field without one, stops the class from compiling.
        this.buttonEndRecord = buttonEndRecord;
        this.buttonStartRecord = buttonStartRecord;
        this.masterViewBattery = masterViewBattery;
        this.modelAngle = modelAngle;
        this.modelAngleAuto = modelAngleAuto;
        this.modelBottomBar = modelBottomBar;
        this.modelCenterParent = modelCenterParent;
        this.modelDelayRecord = modelDelayRecord;
        this.modelFrameRate = modelFrameRate;
        this.modelHCEnv = modelHCEnv;
        this.modelLeftSubBar = modelLeftSubBar;
        this.modelLiveControl = modelLiveControl;
        this.modelPreview = modelPreview;
        this.modelPushStream = modelPushStream;
        this.modelRecording = modelRecording;
        this.modelShortcut = modelShortcut;
        this.modelStreamIn = modelStreamIn;
        this.modelSwitch = modelSwitch;
        this.modelTorch = modelTorch;
        this.modelLayout1 = modelLayout1;
        this.modelLayout2 = modelLayout2;
        this.modelLayout3 = modelLayout3;
        this.modelLayout4 = modelLayout4;
        this.modelLayout5 = modelLayout5;
        this.modelLayout6 = modelLayout6;
        this.modelLayout7 = modelLayout7;
        this.modelLayout8 = modelLayout8;
        this.prodGroup = prodGroup;
        this.prodLineRight = prodLineRight;
        this.prodLinkAudioDuringRecord = prodLinkAudioDuringRecord;
        this.prodLivePaddings = prodLivePaddings;
        this.smallVideoView1 = smallVideoView1;
        this.smallVideoView2 = smallVideoView2;
        this.viewA = viewA;
        this.viewB = viewB;
        this.viewLinkage = viewLinkage;
        this.viewMainCamera = viewMainCamera;
        this.viewModeBoth = viewModeBoth;
        this.viewModeFront = viewModeFront;
        this.viewModeRear = viewModeRear;
        this.viewShotVideoBoth = viewShotVideoBoth;
        this.viewShotVideoFront = viewShotVideoFront;
        this.viewShotVideoRear = viewShotVideoRear;
        this.vModelAllocLeft = vModelAllocLeft;
        this.vModelAllocRight = vModelAllocRight;
        this.vModelHScreen = vModelHScreen;
        this.vModelVScreen = vModelVScreen;
        this.vModelWVScreen = vModelWVScreen;
        this.vModelScreen = vModelScreen;
        this.vPushStream = vPushStream;
        this.vPushStreamStop = vPushStreamStop;
        this.vTorchBoth = vTorchBoth;
        this.vTorchFront = vTorchFront;
        this.modeStream0 = modeStream0;
        this.modeStream180 = modeStream180;
        this.modeStream270 = modeStream270;
        this.modeStream90 = modeStream90;
        this.modeStreamIn = modeStreamIn;
        this.mVTopLDexFragNext = mVTopLDexFragNext;
        this.mVTopLDexFragPop = mVTopLDexFragPop;
        this.vModelHc = vModelHc;
        this.vModelOff = vModelOff;
        // All twenty-one icon assignments follow the same fixed order as the parameters. Inserting
        // a new icon field means updating the field list, the parameter list and the caller's
        // argument order together.
        this.iconView1 = iconView1;
        this.iconView2 = iconView2;
        this.iconView3 = iconView3;
        this.iconView4 = iconView4;
        this.iconView5 = iconView5;
        this.iconView6 = iconView6;
        this.iconView7 = iconView7;
        this.iconView8 = iconView8;
        this.iconView9 = iconView9;
        this.iconView10 = iconView10;
        this.iconView11 = iconView11;
        this.iconView12 = iconView12;
        this.iconView13 = iconView13;
        this.iconView14 = iconView14;
        this.iconView15 = iconView15;
        this.iconView16 = iconView16;
        this.iconView17 = iconView17;
        this.iconView18 = iconView18;
        this.iconView19 = iconView19;
        this.iconView20 = iconView20;
        this.iconView21 = iconView21;
        // Stores the nested binding object itself, not its root view. Callers reach its inner
        // widgets through this reference.
        this.vRockerTmpR = vRockerTmpR;
        this.vRockerTmpUI = vRockerTmpUI;
        this.vRockersContainer = vRockersContainer;
        // The main player reference is stored here once. Any setup such as a data source or
        // playback start is left to calling code.
        this.videoView = videoView;
        this.vLeftProgress = vLeftProgress;
        this.vMasterProgress = vMasterProgress;
        this.constraintGesture = constraintGesture;
        this.vFocusTip = vFocusTip;
        this.vWifi = vWifi;
        this.vPanDial = vPanDial;
        this.masterTip = masterTip;
        this.masterIvTip = masterIvTip;
        this.panControlSeekBar = panControlSeekBar;
        this.mMasterBtnBack = mMasterBtnBack;
        this.mMasterBtnPhoto = mMasterBtnPhoto;
        this.masterManual = masterManual;
        this.msgRecyclerView = msgRecyclerView;
        this.toolbar = toolbar;
        this.viewRulerFK = viewRulerFK;
        this.viewRulerMM = viewRulerMM;
        this.vLeftBottom = vLeftBottom;
        this.vLeftInfo = vLeftInfo;
        this.vLeftMessage = vLeftMessage;
        this.vLeftSubVersion = vLeftSubVersion;
        this.vLeftTime = vLeftTime;
        this.vLeftTop = vLeftTop;
        this.vLeftTopInfo = vLeftTopInfo;
        this.vLeftVersion = vLeftVersion;
        this.vLiveTime = vLiveTime;
        this.vLiveUnit = vLiveUnit;
        this.vLiveText = vLiveText;
        this.vMasterEvF = vMasterEvF;
        this.vMasterModelName = vMasterModelName;
        this.vMasterNumberTimer = vMasterNumberTimer;
        this.vMasterVersion = vMasterVersion;
        this.vMasterVersionM = vMasterVersionM;
        this.vRecordingAudio = vRecordingAudio;
        this.vRecordingVideo = vRecordingVideo;
        this.vRightBottom0 = vRightBottom0;
        this.vRightBottom1 = vRightBottom1;
        this.vRightBottom2 = vRightBottom2;
        this.vRightBottom3 = vRightBottom3;
        this.vRightBottom4 = vRightBottom4;
        this.vRightBottom5 = vRightBottom5;
        this.vRightBottom6 = vRightBottom6;
        this.vRightBottomKeyL = vRightBottomKeyL;
        this.vRightBottomKeyR = vRightBottomKeyR;
        this.vRightInfo = vRightInfo;
        this.vRightTop = vRightTop;
        this.vRightTopHoover = vRightTopHoover;
        this.vRightTopSpeed = vRightTopSpeed;
        this.vRightTopUserAlarm = vRightTopUserAlarm;
        this.vRTopNoSdWarning = vRTopNoSdWarning;
        this.vRunTimeRuler = vRunTimeRuler;
        this.vRunTimeRulerM = vRunTimeRulerM;
        this.vViewPager = vViewPager;
        this.vRocker = vRocker;
        this.vRocker2 = vRocker2;
        this.vRocker3 = vRocker3;
        this.vZoomRuler = vZoomRuler;
        // This is the last assignment. Once the constructor returns, every field is fixed for the
        // lifetime of this binding instance.
        this.vZoomRulerR = vZoomRulerR;
    }
}
