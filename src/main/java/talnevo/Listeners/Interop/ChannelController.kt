/*
 * Turns channel actions from the interop side into WebSocket listener changes: "Create" builds a
 * ChannelListener for the "cid" in the data, adds it to the server and indexes it by that id,
 * while "Delete" looks it up, removes it from the server and the map, then closes the channel. Any
 * other action does nothing.
 */
package talnevo.Listeners.Interop

import org.json.JSONObject

import talnevo.Listeners.WS.ChannelListener
import talnevo.kWebSocket.Server

class ChannelController(val server:Server) : InteropController{

    /**
     * Keyed by idChan, so a repeated cid replaces the entry while the older listener stays added
     * to the server.
     */
    val wsListeners = HashMap<Int, ChannelListener>()

    override fun handleAction(action: String, data: JSONObject) {
        if(action == "Create"){
            println("[WS] New channel created (id:" + data.getInt("cid") +')')
            // Creation du listener WS
            val listener = ChannelListener(data.getInt("cid"))
            this.server.addListener(listener)
            this.wsListeners[listener.idChan] = listener

        } else if(action == "Delete"){
            println("[WS] Channel ${data.getInt("cid")} deleted")
            val listener = this.wsListeners[data.getInt("cid")]

            // An unknown cid makes !! throw here, before anything is removed.
            this.server.removeListener(listener!!)
            this.wsListeners.remove(data.getInt("cid"))
            listener.closeChannel()
        }
    }

    /**
     * Seeds the index with listeners that were already added to the server, so they can be deleted
     * later.
     */
    fun addListeners(l:MutableList<ChannelListener>) {
        for(listener in l) {
            this.wsListeners[listener.idChan] = listener
        }
    }
}
