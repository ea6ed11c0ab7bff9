/*
 * Base view for the in-call screen: it inflates a layout chosen by a subclass, wires the call
 * buttons to the native phone layer and the audio controller, and shows the call's name, status,
 * timer, avatar, a held second call and a DTMF keypad. Call state lives in static fields shared by
 * every instance, and each update method re-reads it to set buttons enabled, checked and visible.
 * The constructor must run first, then initButtons and initEndCallButton, before any update or
 * keypad method, because those methods dereference the button views without null checks. RTCP
 * statistics feed a rolling quality history that drives the network quality icon and an optional
 * warning beep.
 */
package com.ixsarix.uniphone.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.codec.AudioController;
import app.codec.AudioRouteAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import app.prirefen.PhoneBookEntry;
import app.keypad.KeyView;
import app.keypad.KeypadAdapter;
import app.permission.PermissionHelper;
import app.phonebook.PhoneBookDatabase;
import app.settings.SettingsStore;
import app.settings.SimController;

import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.CallScreenView;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.jni.CspeakerRouter;
import com.ixsarix.uniphone.phone.contacts.NumberAvatar;
import com.ixsarix.uniphone.widgets.ToggleLayout;
import com.ixsarix.uniphone.widgets.UniphoneIconToggleButton;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.CrtcpStats;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract because subclasses supply the layout resource and decide when to call the init and
 * refresh methods; it also acts as the click listener for keypad keys.
 */
public abstract class CallView 
extends FrameLayout
implements View.OnClickListener
{
  /**
   * Call info of the current call. It is static, so every CallView instance reads the same value,
   * and this class only reads it.
   */
  static CcallInfo activeCallInfo;
 
  /**
   * Call ids shared across instances; the handlers below treat null as "no such call" and skip the
   * native call.
   */
  public static CcallId activeCallId;
  public static CcallId backgroundCallId;
  public static CcallId secondCallId;

  /**
   * Whether the call audio permission may still be requested from the speaker button; it is asked only once.
   */
  private static boolean speakerPermissionPending = true;

  /**
   * Shows the held call's display name by making the parent container of heldStatusView visible,
   * or sets the container INVISIBLE, so it keeps its space, when the id reports it is not
   * initialized.
   */
  private void updateSecondCallView(CcallId callId, CcallInfo info)
  {

    if ( heldStatusView != null )
    {
      ViewGroup vg = (ViewGroup) heldStatusView.getParent();

      if ( callId.isInitialized() )
      {
        heldStatusView.setText(info.getDisplayName());
        vg.setVisibility(View.VISIBLE);
      }
      else
      {
        vg.setVisibility(View.INVISIBLE);
      }
    }
  }

  CcallInfo firstCallInfo = null;
  CcallInfo secondCallInfo = null;

  View callAudioButtons = null;
  private ToggleLayout muteButton = null;
  private UniphoneIconToggleButton speakerButton = null;
  private ToggleLayout pauseButton = null;
  private ToggleLayout dialPadButton = null;
  private ToggleLayout addCallButton = null;
  private ToggleLayout switchButton = null;
  private ToggleLayout connectButton = null;
  private ToggleLayout transferButton = null;

  View endCallButton = null;
  private ToggleLayout keypadToggleButton = null;

  /**
   * DTMF digits typed during this view's life; they are appended on each key press and never
   * cleared here, so reopening the keypad shows every earlier digit.
   */
  String dtmfDigits = "";
  private TextView dtmfField;
  /**
   * Set only by updatePrireFenControls from a phone book entry; the door button sends nothing
   * while it is null.
   */
  private String doorDtmfCode = null;

  private View doorButton;
  private final NumberAvatar avatar;
  private final TextView displayNameView;
  private final CallScreenView host;
  private final TextView callStatusView;
  private final TextView callTimerView;
  private final ImageView networkQualityIcon;
    /**
     * Maximum number of samples kept in qualityHistory, read from settings in the constructor.
     */
    private final int timeSeriesLength;
    /**
     * Starts at -1, which no computed level can equal, so the first RTCP update always stores the
     * level and sets the icon.
     */
    private int     qualityLevel          = -1;
    /**
     * Non-null only while the audio route dialog is open; updateSpeakerButton and the dialog's
     * item click both dismiss it and reset it to null.
     */
    private MaterialDialog audioRouteDialog;
          
    /**
     * Saved state that carries whether the keypad was open, so it can be reopened after the view
     * is recreated.
     */
    private static class CallViewState extends BaseSavedState {

      public boolean keypadVisible = false;

      CallViewState(Parcelable superState) {
        super(superState);
      }

      public static final Parcelable.Creator<CallViewState> CREATOR =
          new Parcelable.Creator<CallViewState>() {

            @Override
            public CallViewState[] newArray(int size) {
              return new CallViewState[size];
            }

            @Override
            public CallViewState createFromParcel(Parcel source) {
              return new CallViewState(source);
            }
          };

      /**
       * Writes the parent state first and then a single int; the Parcel constructor below must
       * read in exactly this order.
       */
      @Override
      public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(keypadVisible ? 1 : 0);
      }

      /**
       * Reads the int written by writeToParcel; any value above zero means the keypad was visible.
       */
      private CallViewState(Parcel src) {
        super(src);

        keypadVisible = (src.readInt() > 0);

      }
    }
  
  private GridView keypadGrid;
  private final TextView heldStatusView; // second held call
    private final int packetLossLowThreshold;
    private final int packetLossMidThreshold;
    private final int jitterLowThreshold;
    private final int jitterMidThreshold;
    
    private String callDuration = "";
    private Date   lastNotificationTime = null;
    /**
     * Newest quality sample at index 0, oldest at the end; addQualitySample keeps it no longer
     * than timeSeriesLength.
     */
    private final ArrayList<Integer> qualityHistory;
    /**
     * When true, the timer text is prefixed with the reconnecting string and
     * setCallStatusWithCallTimer writes into the timer view instead of the status view.
     */
    boolean 	reconnecting = false;
  
  private final View rootView;
  
  /**
   * The activity must be a CallScreenView, or the cast below throws ClassCastException.
   */
  CallView( Activity parent, int layoutResource )
  {
    super( parent );
    
    setSaveEnabled(true);

    host = (CallScreenView) parent;

    // With attachToRoot set to true, inflate returns the root it was given, so rootView is this
    // view and the lookups through rootView and through findViewById search the same tree.
    rootView = LayoutInflater.from(parent).inflate(layoutResource, this ,true );
    
    callStatusView = (TextView) rootView.findViewById( ViewIds.textview_call_status );
    callTimerView = (TextView) rootView.findViewById( ViewIds.textview_call_timer );
    // The quality icon belongs to the host activity, not to this layout, so hiding or showing it
    // changes the activity's status area.
    networkQualityIcon = host.getStatusIcon();
    
    displayNameView = (TextView) findViewById(ViewIds.textview_call_display_name);
    heldStatusView = (TextView) findViewById( ViewIds.textview_held_status );
    
    avatar = (NumberAvatar) findViewById( ViewIds.imageview_call_display_image );

    // Thresholds are read once per view; a settings change reaches only views created after it.
    packetLossLowThreshold    = Csettings.getNqiPacketLossLowTreshold( parent );
    packetLossMidThreshold    = Csettings.getNqiPacketLossMidTreshold( parent );
    jitterLowThreshold        = Csettings.getNqiPacketJitterLowTreshold( parent );
    jitterMidThreshold        = Csettings.getNqiPacketJitterMidTreshold( parent );
    timeSeriesLength          = Csettings.getNqiTimeSerieLength( parent );        
    
    qualityHistory = new ArrayList<Integer>();    
  }
  
  final void showCallStatusText()
  {
    if ( (callTimerView != null) &&  (callStatusView != null))
    {
      callTimerView.setVisibility( View.INVISIBLE );
      callStatusView.setVisibility( View.VISIBLE );
    }
  }

  final void showCallTimer()
  {
    if ( (callTimerView != null) &&  (callStatusView != null))
    {
      callTimerView.setVisibility( View.VISIBLE );
      callStatusView.setVisibility( View.INVISIBLE );
    }
  }
  
  void hideNetworkQualityIcon()
  {
    if (networkQualityIcon != null)
    {
      networkQualityIcon.setVisibility(View.GONE);
    }
  }

  void showNetworkQualityIcon()
  {
    if (networkQualityIcon != null)
    {
      networkQualityIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds a dialog listing the audio routes from the adapter; picking an item reads the route
   * number from the clicked view's tag, asks the current audio controller to select it, then
   * closes the dialog. The exception is left to the caller, which falls back to toggling the
   * loudspeaker.
   */
  private void showAudioRouteMenu(Context context, AudioController audioController) throws InstantiationException {
    AudioRouteAdapter adapter = new AudioRouteAdapter(context, LayoutIds.list_item, audioController);
    audioRouteDialog = new MaterialDialog.Builder(context)
            .backgroundColorRes(ColorResources.backgroundColor)
            .contentColorRes(ColorResources.backgroundContentColor)
            .adapter(adapter, null)
            .build();
    adapter.setItemClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (audioRouteDialog != null) {
                Integer route = (Integer) v.getTag();
                // The controller is fetched again at click time instead of using the parameter, so
                // a controller replaced while the dialog was open is the one that gets the route.
                AudioController audioController = UniPhoneService.getActiveSipService();
                if (audioController != null  &&  route != null) {
                    audioController.selectAudioRoute(route.intValue());
                }
                audioRouteDialog.dismiss();
                audioRouteDialog = null;
            }
        }
    });

    audioRouteDialog.show();
  }

  /**
   * Does nothing unless the layout has the call_audio_buttons container; when it does, every
   * button id looked up below is cast and given a listener without a null check, so such a layout
   * must contain all of them.
   */
  void initButtons()
  {
    callAudioButtons = findViewById( ViewIds.call_audio_buttons );
    if (callAudioButtons != null)
    {
      muteButton = (ToggleLayout) findViewById( ViewIds.button_mute_toggle ); 
      muteButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          AudioController audioController = UniPhoneService.getActiveSipService();
          if (audioController != null) {
              audioController.setMicMuted(!audioController.isMicMuted());
          }
        }
      });

      // The speaker button opens the route menu when routes are selectable, and otherwise toggles
      // the loudspeaker on and off.
      speakerButton = (UniphoneIconToggleButton) findViewById( ViewIds.button_speaker_toggle );
      speakerButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {            
          AudioController audioController = UniPhoneService.getActiveSipService();
            if (audioController != null)
            {
                if (audioController.isAudioRouteSelectable()) {
                    // The permission request (code 1014) is made at most once per process because
                    // the flag is static and never set back; after that the menu is shown whether
                    // or not the permission was granted.
                    if (speakerPermissionPending && !PermissionHelper.arePermissionsGranted(v.getContext(), 1014)) {
                        speakerPermissionPending = false;
                        PermissionHelper.handlePermissionRequest(host, 1014, false);
                        return;
                    }
                    // If the route menu cannot be built, control falls through to the plain
                    // loudspeaker toggle below.
                    try {
                        showAudioRouteMenu(getContext(), audioController);
                        return;
                    } catch (InstantiationException e) {
                    }
                }
                audioController.setLoudSpeaker(!audioController.isLoudSpeakerEnabled());
            }      
          
        }
      });

      // Pausing or resuming disables the button until the next state refresh re-enables it, so a
      // second tap cannot send a second request while the first is pending.
      pauseButton = (ToggleLayout) findViewById( ViewIds.button_pause_toggle );
      pauseButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          if ( activeCallInfo != null )
          {
            switch ( activeCallInfo.getCallState() )
            {
              // State 2 puts the call on hold and state 1 resumes it; for every other state a tap
              // does nothing.
              case 2:
                if ( activeCallId != null )
                {
                  pauseButton.setEnabled(false);
                  Cphone.holdCall( activeCallId );
                }
                break;

              // The checked mark is cleared at once, before the resume is confirmed;
              // resumeHeldCall may still refuse to resume during a cellular call.
              case 1:
                if ( activeCallId != null )
                {
                  pauseButton.setEnabled(false);
                  pauseButton.setChecked(false);
                  resumeHeldCall(activeCallId);
                }
                break;
            }
          }
        }
      });

      connectButton = (ToggleLayout) findViewById( ViewIds.button_connect_toggle );
      connectButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          host.onStateChanged( 2 );
        }
      });
      
      // Connect starts visible only when call transfer is enabled; updateConnectButton, run
      // through updateAllButtons at the end of this method, hides it again unless a second call is
      // initialized.
      int visibility = View.INVISIBLE;
      
      if ( FeatureManager.isCallTransfer() )
      {
        visibility = View.VISIBLE; // It will get hidden during setup
      }
      connectButton.setVisibility(visibility);
      
      addCallButton = (ToggleLayout) findViewById( ViewIds.button_addcall_toggle );
      addCallButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          // The choice between the system dialer and this app's add-call screen depends on the
          // current slot setting, read at each tap.
          SimController appSettings = SettingsStore.getInstance();
          
          // If the dialer has a priority then add a call should show the installed dialer
          if ( appSettings.getSlot().getUseCsForOutgoingCall() )
          {
            Intent intentDialer = new Intent(Intent.ACTION_DIAL);
            intentDialer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            rootView.getContext().startActivity(intentDialer);            
          }
          else
          {
            host.onStateChanged( 3 );
          }
        }
      });

      // Swaps the active and the second call.
      switchButton = (ToggleLayout) findViewById( ViewIds.button_switch_toggle );
      switchButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          // Swap and transfer both need the active and the second call id; with either one null
          // the tap is ignored.
          if ( (activeCallId != null) && (secondCallId != null) )
          {
            Cphone.swapCalls(activeCallId, secondCallId);
          }
        }
      } );
      
      transferButton = (ToggleLayout) findViewById( ViewIds.button_transfer_toggle );
      transferButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          if ( (activeCallId != null) && (secondCallId != null) )
          {
              Cphone.transferCalls( activeCallId, secondCallId );
          }
        }
      } );

      dialPadButton = (ToggleLayout) findViewById( ViewIds.button_dial_pad_toggle );
      dialPadButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          showKeypad();
        }
      });
      
      keypadToggleButton = (ToggleLayout) findViewById( ViewIds.keypad_toggler );
      keypadToggleButton.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick( View v )
        {
          hideKeypad();
        }
      });
      
     
      // The keypad grid is optional in the layout; without it no key listener is attached and key
      // clicks never reach onClick.
      dtmfField = (TextView)findViewById(ViewIds.DTMF_Field);
      keypadGrid = (GridView) findViewById(ViewIds.Keypad_Grid);
      if (keypadGrid != null)
        setupKeypadGrid(keypadGrid);      
      
      // Brings every button in line with the current static call state right after wiring.
      updateAllButtons();
    }
  }
 
  /**
   * Registers this view as the key listener, so each key tap arrives in onClick below.
   */
  private void setupKeypadGrid(GridView grid)
  {
    KeypadAdapter adapter = new KeypadAdapter(grid.getContext(), false);
    adapter.setKeyListener(this);
    grid.setAdapter(adapter);
    
  }
  /**
   * The end call button is optional, but the door button is looked up and given a listener without
   * a null check, so the layout must contain it.
   */
  void initEndCallButton()
  {
    endCallButton = findViewById( ViewIds.button_end_call );
    
    if ( endCallButton != null )
    {
      endCallButton.setOnClickListener( new OnClickListener()
      {
        @Override
        public void onClick( View v )
        {
          endCall();
        }

      } );
      
      endCallButton.setVisibility(View.VISIBLE);
    }

    doorButton = findViewById(ViewIds.button_open_door);
    doorButton.setOnClickListener( new OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        if (doorDtmfCode != null)
          Cphone.sendDtmf(doorDtmfCode);
      }
    });
    
  }
  
  /**
   * Tries, in order: ending the active call, dropping a call still waiting in CallQueue, or, with
   * neither, asking the native layer to report the call state again so the screen can resync.
   */
  private void endCall()
  {
    if ( activeCallId != null )
    {
      Cphone.endCall( activeCallId );
    }
    else if ( CallQueue.hasPendingCall() )
    {
      UniPhoneLog.debugDisabled( getClass().getSimpleName(), "Ended queued call from GUI before it started Clear Queue!" );
      CallQueue.clearPendingCall();
    }
    else
    {
      UniPhoneLog.errorDisabled( getClass().getSimpleName(), "Can't End Call with CallId == null!" );
      
      // Ask the native phone layer to report the current call state again.
      Cphone.refreshCallState();
    }
  }

  /**
   * Order matters: updatePrireFenControls runs last because it disables pause, connect, transfer
   * and switch after the earlier methods may have enabled them.
   */
  void updateAllButtons()
  {
    updateAddCallButton();
    updateConnectButton();
    updatePauseButton();
    updateDialPadButton();
    updateTransferButton();
    refreshAudioState();
    updatePrireFenControls();
  }

  /**
   * Reads the controller from the service instance; when the service is null the audio buttons are
   * drawn as if no controller existed.
   */
  private void refreshAudioState()
  {
    UniPhoneService service = UniPhoneService.getInstance();
    updateAudioButtons( (service != null) ? service.getAudioController() : null );
  }

  private void updateAudioButtons(AudioController audioController)
  {
    updateSpeakerButton(audioController);
    updateMuteButton(audioController);
  }

  /**
   * Enabled for any call state above zero. It is visible only when multiple VoIP calls are allowed
   * and no second call is initialized, so at most two calls are offered.
   */
  private void updateAddCallButton()
  {

    boolean enableAddCall = (activeCallInfo != null &&  activeCallInfo.getCallState() > 0);
    addCallButton.setEnabled( (enableAddCall) );
    
    int visibility = View.VISIBLE;
    if ( FeatureManager.isMultipleVoipCallsAllowed() )
    {
      if ( (secondCallId != null) && secondCallId.isInitialized() )
      {
        visibility = View.INVISIBLE;
      }
    }
    else
    {
      visibility = View.INVISIBLE;
    }
    
    addCallButton.setVisibility(visibility);
    
 
  }
  
  /**
   * Enabled when there is no call info or the state is 0 or 2. When it gets disabled while the
   * route dialog is open, the dialog is closed too, so a route cannot be picked for a call in
   * another state.
   */
  private void updateSpeakerButton(AudioController audioController)
  {
    boolean enableSpeaker = 
      ( (activeCallInfo == null) || 
        (activeCallInfo.getCallState() == 2) ||
        (activeCallInfo.getCallState() == 0) );
    speakerButton.setEnabled( enableSpeaker );
    if (!enableSpeaker  &&  audioRouteDialog != null) {
        audioRouteDialog.dismiss();
        audioRouteDialog = null;
    }
    // With no controller the button is unchecked, but its icon and label keep whatever they were.
    if (audioController == null) {
        speakerButton.setChecked(false);
    } else if (!audioController.isAudioRouteSelectable()) {
        speakerButton.setIcon(AudioRouteAdapter.getRouteIcon(1, true));
        speakerButton.setText(StringResourceIds.phone_menu_speaker_label);
        speakerButton.setChecked(enableSpeaker  &&  audioController.isLoudSpeakerEnabled());
    } else {
        // Routes selectable: icon and audio label follow the current route. Routes -1 and 0
        // uncheck it, 1 and 3 check it while enabled, 2 checks it only if a Bluetooth headset is
        // also connected, and any other value leaves the checked state as it was.
        int route = audioController.getAudioRoute();
        speakerButton.setIcon(AudioRouteAdapter.getRouteIcon(route, true));
        speakerButton.setText(StringResourceIds.phone_menu_audio_label);
        switch (route) {
            case -1:
            case 0:
                speakerButton.setChecked(false);
                break;
            case 1:
                speakerButton.setChecked(enableSpeaker);
                break;
            case 2:
                speakerButton.setChecked(enableSpeaker  &&  audioController.isBluetoothHeadsetConnected());
                break;
            case 3:
                speakerButton.setChecked(enableSpeaker);
                break;
        }
    }
  }
  
  /**
   * DTMF input is offered only in call state 2.
   */
  private void updateDialPadButton()
  {
    boolean enableDialpad = (activeCallInfo != null) && (activeCallInfo.getCallState() == 2);
    dialPadButton.setEnabled( enableDialpad );
  }
  
  /**
   * Applies only when the call's name type equals the menu_icon_prirefen string: it shows the door
   * button and disables the call-control buttons, otherwise it hides the door button.
   */
  private void updatePrireFenControls()
  {
    if ( (activeCallInfo != null) && activeCallInfo.getNameType().equals(getContext().getString(StringResourceIds.menu_icon_prirefen) ) )
    {
      if (doorButton != null)
        doorButton.setVisibility(View.VISIBLE);
      
      // These override the enabled states set earlier in updateAllButtons.
      pauseButton.setEnabled(false);
      connectButton.setEnabled(false);
      transferButton.setEnabled(false);
      switchButton.setEnabled(false);
      
      // The door DTMF code is taken only from a gate phone entry in the phone book matching the
      // international form of the number. If there is no match, any code set earlier is kept.
      PhoneBookEntry entry = PhoneBookDatabase.dao.findByNumber(PhoneNumber.NumberToInternational (getContext(), activeCallInfo.getNumber(), ""));   
      if ( (entry != null)  &&  entry.getKind() == Contact.CONTACT_TYPE_GATE_PHONE )
        doorDtmfCode = entry.getCode();
    }
    else
    {
      if (doorButton != null)
        doorButton.setVisibility(View.GONE);
    }
  }

  
  /**
   * When dual mode is off and the cellular phone is not idle, the resume is refused and a toast
   * naming the app is shown instead; the pause button then stays disabled until the next refresh.
   */
  private void resumeHeldCall(CcallId callId_)
  {
    boolean bResume = true;
    if (!FeatureManager.isDualMode() && !CcellPhone.isIdle())
    {
      bResume = false;
      UniPhoneLog.debugDisabled("CallView", "Not allowed to retrieve call during cell call, OnHold Call id is: " + callId_.getCallId());
      UiUtilities.showToastWithArg(getContext(), StringResourceIds.onhold_view_retrieving_voip_during_cs_call_not_supported,
              AppResources.getAppName());
    }
    if (bResume)
    {
      Cphone.resumeCall(callId_);
    }
  }

  /**
   * Enabled for any call state above zero, and checked in state 1, so the checked mark means the
   * call is held and a tap resumes it.
   */
  private void updatePauseButton()
  {
    boolean enablePause = ((activeCallInfo != null) && (activeCallInfo.getCallState() > 0));
    
    pauseButton.setEnabled( enablePause );
    
    if (enablePause) // set state
    {
      boolean bResume = (activeCallInfo.getCallState() == 1);
      pauseButton.setChecked(bResume);
      
      // With an active call that is not in state 1, multiple VoIP calls allowed and an initialized
      // second call, the pause button is swapped for the switch button; the early return keeps the
      // lines below from undoing that swap.
      if (!bResume &&  FeatureManager.isMultipleVoipCallsAllowed() &&  secondCallId != null && secondCallId.isInitialized())
      {
        pauseButton.setVisibility(View.INVISIBLE);
        switchButton.setEnabled(true);
        switchButton.setVisibility(View.VISIBLE);
        return;
      }
    }
    // Every other case, including a disabled pause button, shows pause and removes switch from the
    // layout.
    pauseButton.setVisibility(View.VISIBLE);
    switchButton.setVisibility(View.GONE);
  }
  
  /**
   * Enabled only in call state 2; the checked mark shows a muted microphone only while enabled, so
   * it is cleared when the call leaves that state even if the controller is still muted.
   */
  private void updateMuteButton(AudioController audioController)
  {
    boolean enableMute = ( (activeCallInfo != null) && (activeCallInfo.getCallState() == 2) );
    muteButton.setEnabled( enableMute );
    boolean enableMuteToggle = enableMute && (audioController != null) && audioController.isMicMuted();
    muteButton.setChecked(enableMuteToggle);
  }
 
  /**
   * Visible only with call transfer enabled and an initialized second call, and enabled only when
   * that second call's info has a state above zero. When hidden, its enabled state is left
   * unchanged.
   */
  private void updateConnectButton()
  {
    int visibility = View.INVISIBLE;
    boolean enableConnect = false;
    if ( FeatureManager.isCallTransfer() )
    {
      if ( (secondCallId != null) && secondCallId.isInitialized() )
      {
        visibility = View.VISIBLE;
        
        enableConnect = (secondCallInfo != null) && (secondCallInfo.getCallState() > 0);
        connectButton.setEnabled( enableConnect );
      }
    }
    connectButton.setVisibility(visibility);
   
  }
  
  /**
   * Shown and enabled only in call state 2 with transfer enabled; otherwise it is only hidden and
   * its enabled flag is left as it was.
   */
  private void updateTransferButton()
  {
    boolean enableTransfer =  ((activeCallInfo != null) && (activeCallInfo.getCallState() == 2));
    
    if (enableTransfer  &&  FeatureManager.isCallTransfer())
    {
      transferButton.setEnabled(true);
      transferButton.setVisibility(View.VISIBLE);
    }
    else
    {
      transferButton.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * Stores the duration even when there is no timer view, because setCallStatusWithCallTimer
   * appends it later.
   */
  final void setCallDuration(String text_)
  {
    callDuration = text_;
    if (callTimerView != null)
    {
      String msg = callDuration;
      // Reconnecting text is the reconnecting string, a dash and the duration, for example the
      // string followed by " - 01:23".
      if ( reconnecting )
        msg = getContext().getString(StringResourceIds.active_view_call_state_reconnecting) + " - " + callDuration;
      
      callTimerView.setText(msg);
    }
  }
  
  public final void setNetworkStatusText( final String text_)
  {
  }

  public final void setCallStatus( final String text_ )
  {
    if ( callStatusView != null )
    {
      UniPhoneLog.debugDisabled("CallView:SetCallStatus", text_);
      callStatusView.setText( text_ );
    }
  }

  /**
   * Appends the stored duration unless it is empty or "00:00"; for example status "Held" with
   * duration "02:10" becomes "Held - 02:10", and with "00:00" it stays "Held".
   */
  public final void setCallStatusWithCallTimer( final String text_ )
  {
    if ( callStatusView != null )
    {
      String appendedText = text_;
      if ( callTimerView != null )
      {
        if ( callDuration.length() > 0 && !callDuration.equals("00:00") )
        {
          appendedText = appendedText + " - " + callDuration; 
        }
        
        // While reconnecting, the combined text goes into the timer view and the status view keeps
        // its old text.
        TextView targetView = reconnecting ? callTimerView : callStatusView;
        targetView.setText( appendedText );
      }
      else
      {
        callStatusView.setText(appendedText);
      }
    }
  }
  
  void setDisplayName( final String name_ )
  {
    if ( displayNameView != null )
    {
      displayNameView.setText( name_ );
    }
  }
  
  /**
   * The held-call line is updated only when both the second call id and its info are set;
   * otherwise it keeps its last state.
   */
  void refreshDisplay()
  {
    setDisplayName( (activeCallInfo != null) ? activeCallInfo.getDisplayName() : "" );
  
    if ( (secondCallId != null) && (secondCallInfo != null) )
    {
      updateSecondCallView(secondCallId, secondCallInfo);
    }
  }

  /**
   * Uses the active call's number for the avatar, or the default contact picture when there is no
   * call info.
   */
  void updateAvatar()
  {
    if (avatar != null)
    {
    if ( activeCallInfo != null )
    {
        avatar.setAvatar(activeCallInfo.getNumber());
    }
    else
    {
        avatar.setImageResource(DrawableRes.default_contact_picture);
    }
    }
  }
  

  
  /**
   * Reverses showKeypad; the grid is set INVISIBLE, not GONE, and the door button comes back only
   * for a call whose name type matches the menu_icon_prirefen string.
   */
  void hideKeypad()
  {
    callAudioButtons.setVisibility(View.VISIBLE);
    avatar.setVisibility(View.VISIBLE); 
    keypadToggleButton.setVisibility(View.GONE);
    keypadGrid.setVisibility(View.INVISIBLE);
    dtmfField.setVisibility(View.GONE);
    displayNameView.setVisibility(View.VISIBLE);
    
    if (activeCallInfo != null  &&  activeCallInfo.getNameType().equals(getContext().getString(StringResourceIds.menu_icon_prirefen)))
    {
      if (doorButton != null)
        doorButton.setVisibility(View.VISIBLE);
    }
    
  }
  
  
  
  /**
   * Replaces the audio buttons, avatar and name with the grid and the digits typed so far. It
   * dereferences the keypad views, so initButtons must have found them first.
   */
  private void showKeypad()
  {
    dtmfField.setText(dtmfDigits);
  
    callAudioButtons.setVisibility(View.GONE);
    avatar.setVisibility(View.GONE);
    keypadToggleButton.setVisibility(View.VISIBLE); 
    keypadToggleButton.setEnabled(true); 
    keypadGrid.setVisibility(View.VISIBLE);
    dtmfField.setVisibility(View.VISIBLE);  
    displayNameView.setVisibility(View.INVISIBLE);
    
    // The door button is hidden while the keypad is open and shown again by hideKeypad.
    if (activeCallInfo != null  &&  activeCallInfo.getNameType().equals(getContext().getString(StringResourceIds.menu_icon_prirefen)))
    {
      if (doorButton != null)
        doorButton.setVisibility(View.GONE);
    }
  }

  /**
   * The state must be a CallViewState from onSaveInstanceState below; any other Parcelable would
   * fail the cast.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state) {

    CallViewState ss = (CallViewState) state;
    super.onRestoreInstanceState(ss.getSuperState());

    if (ss.keypadVisible) {
      showKeypad();
    }
  }
  
  @Override
  protected Parcelable onSaveInstanceState() {

    Parcelable parcelable = super.onSaveInstanceState();
    CallViewState state = new CallViewState(parcelable);

    // The keypad counts as open only when the grid is VISIBLE, which matches the INVISIBLE value
    // hideKeypad uses when closing it.
    state.keypadVisible = (keypadGrid.getVisibility() == View.VISIBLE);

    return state;
  }
 
  /**
   * Handles only keypad key views; the tag must hold the KeyView for the tapped key.
   */
  @Override
  public void onClick( View v )
  {
    if (v.getId() == ViewIds.keyitem)
    {
      KeyView keyView = (KeyView) v.getTag();
      String key = keyView.getKey();
      // The digit shown in the field keeps the key's displayed character, but only the copy sent
      // as DTMF is converted.
      dtmfDigits += key;
      dtmfField.setText(dtmfDigits);
      // The keypad's asterisk key may carry the Unicode asterisk operator, which is sent as a
      // plain '*'.
      if (key.charAt(0) == '\u2217')
        key = "*";
      Cphone.sendDtmf(key);
    }
  }

  /**
   * The null check means a callback that arrives before initButtons has found the speaker button
   * is ignored, not turned into a NullPointerException.
   */
  public void onAudioStateChanged(AudioController audioController)
  {
    UniPhoneLog.debugDisabled( getClass().getSimpleName(),  "Audio state has changed update Audio buttons" );
    if ( speakerButton != null )
    {
      updateAudioButtons(audioController);
    }
  }
 
  public void onCallUpdated()
  {
  }
  
  public void onMuteStateChanged(AudioController audioController)
  {
    UniPhoneLog.debugDisabled( getClass().getSimpleName(),  "Mute state has changed update Mute button" );
    if ( muteButton != null )
    {
      updateMuteButton(audioController);
    }
  }
 
    /**
     * Returns the rounded mean of the stored samples, for example [0, 2, 2] gives 4 / 3 = 1.33,
     * rounded to 1; an empty history gives 0.
     */
    private int getQualityLevelFromTimeSeries()
    {
        float total = 0.0f;
        
        int length; 
        int i;
        for (i = length = 0; i < qualityHistory.size(); i++)
        {
          Integer val = qualityHistory.get(i);
          total += val;
          length++;
        }
        if (length==0)
          return 0;

        return Math.round( total / length );      
    }
    
    /**
     * Puts the new sample at the front and drops the oldest from the end once the list has
     * timeSeriesLength entries; for example with length 3, [2, 1, 0] plus 0 becomes [0, 2, 1].
     */
    private void addQualitySample(int level_)
    {
        if( qualityHistory.size() >= timeSeriesLength )
        {
            qualityHistory.remove(qualityHistory.size()-1);
        }
        qualityHistory.add(0, Integer.valueOf(level_));
    }

    /**
     * Beeps only for level 0 with the NQI beep feature enabled, and at most once every 10000 ms.
     * It is called only when the level changes, so a call that stays at level 0 beeps once.
     */
    private void notifyPoorQuality(int level_)
    {
        if( FeatureManager.isNqiBeepEnabled() && level_ == 0 )
        {
            Date now = new Date(System.currentTimeMillis());
            // On the very first beep lastNotificationTime is still null. The right-hand side is
            // reached when activeCallId is also null, and then it only checks a time that is set.
            if( (activeCallId != null && lastNotificationTime == null) || (lastNotificationTime != null && now.getTime()-lastNotificationTime.getTime() > 10000) )
            {
                Cphone.playNotificationSound(activeCallId);
                lastNotificationTime = now;
            }
        }
    }  

    /**
     * Optionally shows a debug text block, then scores packet loss and jitter in each direction
     * from 0 (worst) to 2 (best) against the configured thresholds and pushes the worst score into
     * the rolling history.
     */
    public void updateRtcpStats(CcallId callId_, final CrtcpStats mediaStatistics_)
    {
    	UniPhoneLog.debugDisabled( "View", "setMediaRtcpStats" );
    	
      // The debug block is built only in developer mode and only when the layout has the
      // rssi_debug_info view.
      if (PermissionHelper.isDeveloperMode())
      {
        View view = findViewById( ViewIds.rssi_debug_info );
        TextView textView = (TextView) view;
        if ( view != null )
        {
          StringBuilder sb = new StringBuilder();
          
          sb.append("Audio statistics\n");
          sb.append("----------------\n");
          sb.append("Audio: ");
          sb.append("JNI AudioTrack");
          if (CspeakerRouter.isHwAgc())
            sb.append(" + HW AGC");

          if (CspeakerRouter.isHwNs())
            sb.append(" + HW NS");

          if (CspeakerRouter.isHwAec())
            sb.append(" + HW AEC");

          sb.append("\n\n");
          
          sb.append("Codec: ");
          sb.append(mediaStatistics_.m_codecName);
          
          sb.append("\n");
          sb.append("Round trip: ");
          sb.append(mediaStatistics_.m_rtt);
          
 
          sb.append("\n");
          sb.append("Peer IP: ");
          sb.append(mediaStatistics_.m_remotePeer);
          sb.append("\n");
          sb.append("Encryption: ");
          sb.append(mediaStatistics_.m_encrypted);
          sb.append("\n");
          sb.append("\n");

          sb.append("Data received\n");
          sb.append("-------------\n");
          sb.append("  Packets: ");
          sb.append(mediaStatistics_.m_nRxPackets);
          sb.append("\n");
          sb.append("    Lost: ");
          sb.append(mediaStatistics_.m_nRxLostPackets);
          sb.append("\n");
          sb.append("    Discard: ");
          sb.append(mediaStatistics_.m_nRxDiscard);
          sb.append("\n");
          sb.append("    Rx Data: ");
          sb.append(mediaStatistics_.m_nRxBytes);
          sb.append("\n");
          sb.append("    Jitter: ");
          sb.append(mediaStatistics_.m_nRxJitter);
          sb.append("\n");
          sb.append("\n");

          sb.append("Data sent\n");
          sb.append("-------------\n");
          sb.append("  Packets: ");
          sb.append(mediaStatistics_.m_nTxPackets);
          sb.append("\n");
          sb.append("    Lost: ");
          sb.append(mediaStatistics_.m_nTxLostPackets);
          sb.append("\n");
          sb.append("    Discard: ");
          sb.append(mediaStatistics_.m_nTxDiscard);
          sb.append("\n");
          sb.append("    Tx Data: ");
          sb.append(mediaStatistics_.m_nTxBytes);
          sb.append("\n");
          sb.append("    Jitter: ");
          sb.append(mediaStatistics_.m_nTxJitter);

          textView.setText(sb.toString());
        }
      }

 
      // Scores start at 0, so if the block below throws partway, every score not yet computed
      // stays at the worst level.
      int packetLossRx = 0;
        int packetLossTx = 0;
        int jitterLossRx = 0;
        int jitterLossTx = 0;

        try
      {
            // Loss is the lost share of sent plus lost packets, in percent. For example 95
            // received and 5 lost gives 5%; with thresholds of 10 and 3 it exceeds only the mid
            // threshold and scores 1.
            double lossPct = mediaStatistics_.m_nRxLostPackets * 100.0f / (mediaStatistics_.m_nRxPackets + mediaStatistics_.m_nRxLostPackets);
            if( lossPct > packetLossLowThreshold )
                packetLossRx = 0;
            else if( lossPct > packetLossMidThreshold )
                packetLossRx = 1;
            else 
                packetLossRx = 2;
            
            lossPct = mediaStatistics_.m_nTxLostPackets * 100.0f / (mediaStatistics_.m_nTxPackets + mediaStatistics_.m_nTxLostPackets);
            if( lossPct > packetLossLowThreshold )
                packetLossTx = 0;
            else if( lossPct > packetLossMidThreshold )
                packetLossTx = 1;
            else 
                packetLossTx = 2;
        
            // Jitter is divided by 1000 before being compared with the same kind of two-step
            // thresholds as loss.
            double jitter = (mediaStatistics_.m_nRxJitter / (float)1000); 
            if( jitter > jitterLowThreshold )
                jitterLossRx = 0;
            else if( jitter > jitterMidThreshold )
                jitterLossRx = 1;
            else 
                jitterLossRx = 2;

            jitter = (mediaStatistics_.m_nTxJitter / (float)1000); 
            if( jitter > jitterLowThreshold )
                jitterLossTx = 0;
            else if( jitter > jitterMidThreshold )
                jitterLossTx = 1;
            else 
                jitterLossTx = 2;
        }
        catch( Exception e )
        {
            //intentionally nothing;   
        } 
        
        // The sample is the worst of the four scores, so one bad direction or metric lowers the
        // whole reading.
        int newLevel = Math.min(packetLossRx, Math.min(packetLossTx, Math.min(jitterLossRx, jitterLossTx)));
        addQualitySample( newLevel );
        // The displayed level is the smoothed history average, not the latest sample, so one bad
        // report moves it only partly.
        newLevel = getQualityLevelFromTimeSeries();
        // Settings, icon and beep are touched only when the smoothed level changes.
        if( qualityLevel != newLevel )
        {
          Csettings.setNqiCalculatedLevel( newLevel );
          updateNetworkQualityIcon(newLevel);
          
          qualityLevel = newLevel;
          notifyPoorQuality( qualityLevel );
	      }  
    }

    /**
     * Level 0 shows red, 1 yellow and any other value green, but only while the call is in state
     * 2; in any other state the icon is hidden whatever the level.
     */
    private void updateNetworkQualityIcon(int level_)
    {
        if (networkQualityIcon != null)
        {
          if (activeCallInfo != null  &&  activeCallInfo.getCallState() == 2)
          {
            networkQualityIcon.setVisibility(View.VISIBLE);
            switch (level_)  
            {
              case 0:
                networkQualityIcon.setImageResource(DrawableRes.status_networkquality_red);
                break;
              case 1:
                networkQualityIcon.setImageResource(DrawableRes.status_networkquality_yellow);
                break;
              default:
                networkQualityIcon.setImageResource(DrawableRes.status_networkquality_green);
                break;
            }
          }
          else
          {
            networkQualityIcon.setVisibility(View.GONE);
          }
        }
    }  

}
