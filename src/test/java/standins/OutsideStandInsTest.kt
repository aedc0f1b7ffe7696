// Checks the outside-library stand-ins in stubs/ (sign-in, IVS, Chime, maps, places, chatkit,
// Intercom, Bugsnag, Segment integrations) as the app's code calls them.
package standins

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.player.*
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.*
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.OnErrorCallback
import com.bugsnag.android.Severity
import com.facebook.*
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.maps.*
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.segment.analytics.Analytics
import com.segment.analytics.android.integrations.amplitude.AmplitudeIntegration
import com.segment.analytics.android.integrations.intercom.IntercomIntegration
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.messages.CountedMessageInput
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter
import com.stfalcon.chatkit.view.ChatKitEditText
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OutsideStandInsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun google() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val am = AccountManager.get(activity)
        shadowOf(am).addAccount(Account("ann@example.com", "com.google"))
        am.setUserData(Account("ann@example.com", "com.google"), "given_name", "Ann")
        val opts = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("cid").requestServerAuthCode("cid").requestProfile().requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/plus.me")).build()
        val client = GoogleSignIn.getClient(activity, opts)
        val intent = client.signInIntent
        activity.startActivityForResult(intent, 9001)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9001, started.requestCode)
        val task = GoogleSignIn.getSignedInAccountFromIntent(started.intent)
        var acc: GoogleSignInAccount? = null
        task.addOnSuccessListener { acc = it }
        idle()
        assertEquals("ann@example.com", acc!!.email)
        assertEquals("Ann", acc!!.givenName)
        assertEquals(3, acc!!.idToken.split(".").size)
        var err: Exception? = null
        GoogleSignIn.getSignedInAccountFromIntent(null).addOnFailureListener { err = it }
        idle()
        assertTrue(err is ApiException)
        var done = false
        client.signOut().addOnSuccessListener { done = true }
        idle(); assertTrue(done)
    }

    @Test
    fun facebook() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val am = AccountManager.get(activity)
        val a = Account("bob@example.com", "com.facebook.auth.login")
        shadowOf(am).addAccount(a)
        am.setUserData(a, "first_name", "Bob"); am.setUserData(a, "last_name", "B"); am.setUserData(a, "id", "777")
        val cm = CallbackManager.Factory.create()
        var result: LoginResult? = null
        LoginManager.getInstance().registerCallback(cm, object : FacebookCallback<LoginResult> {
            override fun onSuccess(r: LoginResult) { result = r }
            override fun onCancel() { fail() }
            override fun onError(e: FacebookException) { fail(e.message) }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode)
        assertTrue(cm.onActivityResult(started.requestCode, Activity.RESULT_OK, started.intent))
        assertEquals("777", result!!.accessToken.userId)
        assertSame(result!!.accessToken, AccessToken.getCurrentAccessToken())
        var resp: GraphResponse? = null
        GraphRequest.newGraphPathRequest(result!!.accessToken, "/777?fields=id,first_name,last_name,email,picture") { resp = it }.executeAsync()
        idle()
        assertEquals("bob@example.com", resp!!.jsonObject.getString("email"))
        GraphRequest.newGraphPathRequest(result!!.accessToken, "/778?fields=id") { resp = it }.executeAsync()
        idle()
        assertNotNull(resp!!.error)
        LoginManager.getInstance().logOut()
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun misc() {
        Bugsnag.notify(RuntimeException("x"), object : OnErrorCallback {
            override fun onError(event: com.bugsnag.android.Event): Boolean { event.setSeverity(Severity.INFO); return true }
        })
        Bugsnag.setUser("1", "e", "n"); assertEquals("1", Bugsnag.getUser().id)
        Intercom.client().displayMessenger()
        val pc = IntercomPushClient(); assertTrue(pc.isIntercomPush(mapOf("receiver" to "intercom_sdk")))
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        val analytics = Analytics.Builder(app, "key").use(IntercomIntegration.FACTORY).use(AmplitudeIntegration.FACTORY).build()
        assertNotNull(AmplitudeIntegration.FACTORY.create(com.segment.analytics.ValueMap(), analytics))
        // places
        val i = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, listOf(Place.Field.ID, Place.Field.NAME))
            .setTypeFilter(TypeFilter.CITIES).build(app)
        i.putExtra("place_id", "p1").putExtra("place_name", "Paris").putExtra("place_address", "FR")
        val p = Autocomplete.getPlaceFromIntent(i)
        assertEquals("Paris", p.name); assertNull(p.address)
    }

    @Test
    fun maps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val mv = MapView(activity); var map: GoogleMap? = null
        mv.getMapAsync(OnMapReadyCallback { map = it }); idle()
        map!!.uiSettings.setAllGesturesEnabled(false)
        var clicked: LatLng? = null
        map!!.setOnMapClickListener { clicked = it }
        val loc = LatLng(48.0, 2.0)
        map!!.addMarker(MarkerOptions().position(loc)); map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f))
        mv.performClick(); assertSame(loc, clicked); mv.onLowMemory()
    }

    @Test
    fun ivs() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val states = mutableListOf<Player.State>()
        var player: MediaPlayer? = MediaPlayer(activity)
        val l = object : Player.Listener() {
            override fun onAnalyticsEvent(name: String, properties: String) { super.onAnalyticsEvent(name, properties) }
            override fun onCue(cue: Cue) { if (cue is TextMetadataCue) cue.text }
            override fun onDurationChanged(duration: Long) {}
            override fun onError(exception: PlayerException) { states.add(Player.State.ENDED); exception.errorType == ErrorType.ERROR_NETWORK }
            override fun onQualityChanged(quality: Quality) {}
            override fun onRebuffering() {}
            override fun onSeekCompleted(seekDuration: Long) {}
            override fun onStateChanged(state: Player.State) { states.add(state); if (state == Player.State.READY) { player?.qualities?.run { forEach { it.width } }; player?.play() } }
            override fun onVideoSizeChanged(width: Int, height: Int) {}
        }
        player?.run { addListener(l) }
        player?.load(Uri.parse("https://example.com/live.m3u8"))
        idle()
        assertEquals(listOf(Player.State.READY, Player.State.BUFFERING, Player.State.PLAYING), states)
        player?.pause(); idle(); assertEquals(Player.State.IDLE, states.last())
        player?.load(Uri.parse("")); idle(); assertEquals(Player.State.ENDED, states.last())
        val parent = FrameLayout(activity); val sv = SurfaceView(activity); parent.addView(sv)
        ViewUtil.setLayoutParams(sv, 1280, 720)
        player?.run { removeListener(l); release() }
    }

    class U(private val id: String) : IUser { override fun getId() = id; override fun getName() = id; override fun getAvatar(): String? = null }
    class M(private val id: String, private val t: String, private val u: U, private val d: Date) : IMessage {
        override fun getId() = id; override fun getText() = t; override fun getUser() = u; override fun getCreatedAt() = d
    }

    @Test
    fun chatkit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val mi = MessageInput(activity)
        var sent: String? = null
        var typing = 0
        mi.setTypingListener(object : MessageInput.TypingListener { override fun onStartTyping() { typing++ }; override fun onStopTyping() { typing += 10 } })
        mi.setInputListener { sent = it.toString(); true }
        mi.inputEditText.setText("hello")
        (mi.getChildAt(1)).performClick()
        assertEquals("hello", sent); assertEquals("", mi.inputEditText.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); assertEquals(11, typing)
        val ci = CountedMessageInput(activity)
        ci.setInputListener { input: CharSequence -> false }
        ci.inputEditText.setText("x")
        val ed = ci.inputEditText as ChatKitEditText
        ed.setUserTouchListener { event: MotionEvent -> if (event.actionMasked == 0) { } }
        val tw = object : SimpleTextWatcher() { override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {} }
        ed.addTextChangedListener(tw)
        val adapter = MessagesListAdapter<M>("me", null)
        var loads = 0
        adapter.setLoadMoreListener(object : MessagesListAdapter.OnLoadMoreListener { override fun onLoadMore(page: Int, totalItemsCount: Int) { loads++ } })
        adapter.setDateHeadersFormatter(object : DateFormatter.Formatter { override fun format(date: Date) = "D" })
        var sel = -1
        adapter.enableSelectionMode(object : MessagesListAdapter.SelectionListener { override fun onSelectionChanged(count: Int) { sel = count } })
        val rv = RecyclerView(activity); rv.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true); rv.adapter = adapter
        activity.setContentView(rv)
        adapter.addToStart(M("1", "a", U("me"), Date()), true)
        adapter.addToEnd(listOf(M("0", "b", U("you"), Date(0))), false)
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000); idle()
        assertEquals(2, adapter.itemCount); assertEquals(1, loads)
        rv.getChildAt(0).performLongClick(); assertEquals(1, sel)
    }

    @Test
    fun chime() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val cfg = MeetingSessionConfiguration(CreateMeetingResponse(Meeting(null, MediaPlacement("a", "b", "c", "d"), "eu", "m1")),
            CreateAttendeeResponse(Attendee("at1", "u1", "tok")))
        val av = DefaultMeetingSession(cfg, app).audioVideo
        val ev = mutableListOf<String>()
        av.addAudioVideoObserver(object : AudioVideoObserver { override fun onAudioSessionStarted(reconnecting: Boolean) { ev.add("started") } })
        av.addRealtimeObserver(object : RealtimeObserver { override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) { ev.add("joined " + attendeeInfo[0].attendeeId) } })
        av.addVideoTileObserver(object : VideoTileObserver { override fun onVideoTileAdded(tileState: VideoTileState) { ev.add("tile ${tileState.tileId}") } })
        av.start(); av.startLocalVideo(); idle(); av.stop(); idle()
        assertEquals(listOf("started", "joined at1", "tile 1"), ev)
    }
}
