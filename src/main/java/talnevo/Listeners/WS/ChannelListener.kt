/*
 * Holds the sockets joined to one channel id, broadcasting each message to all of them, sender
 * included, or closing them all.
 */
package talnevo.Listeners.WS

import java.util.concurrent.ConcurrentHashMap
import org.java_websocket.WebSocket

class ChannelListener(val idChan: Int) {

    val clients = ConcurrentHashMap.newKeySet<WebSocket>()

    fun onMessage(message: String) = this.clients.forEach { it.send(message) }

    fun closeChannel() = this.clients.forEach { it.close() }
}
