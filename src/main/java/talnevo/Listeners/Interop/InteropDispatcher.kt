/*
 * Parses each JSON message and passes its action and data to the controller registered under its
 * controller name.
 */
package talnevo.Listeners.Interop

import org.json.JSONObject

class InteropDispatcher {

    val controllers = HashMap<String, InteropController>()

    fun onMessage(message: String) {
        val json = JSONObject(message)
        this.controllers[json.getString("controller")]?.handleAction(json.getString("action"), json.getJSONObject("data"))
    }
}
