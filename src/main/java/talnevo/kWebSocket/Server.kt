/*
 * Runs a WebSocket server whose clients join the channel listener matching their /channel/<id>
 * path, plus a plain TCP port whose text lines go to every interop dispatcher. Listeners must be
 * registered before clients connect, because a connection with no matching listener is closed when
 * it opens. Copy-on-write lists let server threads iterate listeners while others register them.
 */
package talnevo.kWebSocket

import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import talnevo.Listeners.Interop.InteropDispatcher
import talnevo.Listeners.WS.ChannelListener

class Server(host: String, port: Int, drafts: List<Draft>?) : WebSocketServer(InetSocketAddress(host, port), drafts) {

    val listeners = CopyOnWriteArrayList<ChannelListener>()
    val interopListeners = CopyOnWriteArrayList<InteropDispatcher>()

    fun addListener(l: ChannelListener) = this.listeners.add(l)

    fun removeListener(l: ChannelListener) = this.listeners.remove(l)

    fun addInteropListener(l: InteropDispatcher) = this.interopListeners.add(l)

    fun startInteropServer(host: String, port: Int) {
        val socket = ServerSocket(port, 0, InetSocketAddress(host, port).address)
        thread {
            // Each accepted connection is read line by line until it closes; any failure is
            // printed and the loop goes back to accept.
            while (true) runCatching {
                socket.accept().use { it.inputStream.bufferedReader().forEachLine { for (l in this.interopListeners) l.onMessage(it) } }
            }.onFailure { it.printStackTrace() }
        }
    }

    fun block() {
        this.isReuseAddr = true
        this.run()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        // An unmatched path closes the connection and returns, leaving its attachment null.
        val listener = this.listeners.find { "/channel/${it.idChan}" == conn.resourceDescriptor } ?: return conn.close()
        conn.setAttachment(listener)
        listener.clients.add(conn)
    }

    override fun onMessage(conn: WebSocket, message: String) = conn.getAttachment<ChannelListener>().onMessage(message)

    /**
     * Safe calls cover connections closed in onOpen without a listener.
     */
    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        conn.getAttachment<ChannelListener>()?.clients?.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()

    override fun onStart() {}
}
