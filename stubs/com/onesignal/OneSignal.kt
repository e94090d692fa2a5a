// Stand-in for OneSignal (com.onesignal:OneSignal), a push service whose server this project cannot
// reach. It keeps the handler the app gives it and, when a notification is opened, hands that
// handler the opened notification built from its payload, as the SDK does for a push from the
// server. Only the members the app calls, and notificationOpened, which plays the server's part.
package com.onesignal

import android.content.Context
import org.json.JSONObject

class OSNotification(val additionalData: JSONObject?)

class OSNotificationAction(val type: ActionType, val actionId: String?) {
    enum class ActionType { Opened, ActionTaken }
}

class OSNotificationOpenedResult(val notification: OSNotification, val action: OSNotificationAction)

object OneSignal {

    interface OSNotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenedResult?)
    }

    private var openedHandler: OSNotificationOpenedHandler? = null

    @JvmStatic
    fun initWithContext(context: Context) {}

    @JvmStatic
    fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler?) {
        openedHandler = handler
    }

    @JvmStatic
    fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) {}

    /**
     * A notification was opened: the payload's "data" object is its additional data, and an
     * "actionId" names the button tapped, if any.
     */
    @JvmStatic
    fun notificationOpened(payload: JSONObject) {
        val actionId = if (payload.has("actionId")) payload.getString("actionId") else null
        val type = if (actionId == null) OSNotificationAction.ActionType.Opened else OSNotificationAction.ActionType.ActionTaken
        openedHandler?.notificationOpened(
            OSNotificationOpenedResult(OSNotification(payload.optJSONObject("data")), OSNotificationAction(type, actionId))
        )
    }
}
