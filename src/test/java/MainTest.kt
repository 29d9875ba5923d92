/*
 * Integration tests that seed channels 1 and 2 into an in-memory H2 database, start the
 * application's main on another thread, then drive it through WebSocket clients on port 9999 and
 * JSON interop commands on port 9998.
 */
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import talnevo.JPA.entities.Channel
import talnevo.JPA.services.EntityManagerFactory

class MainTest {

    /**
     * A client is its own future: the first text frame received completes it, so chat sends hi and
     * waits up to five seconds for the echo.
     */
    class Client(id: Int) : CompletableFuture<String>(), WebSocket.Listener {
        val ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI("ws://localhost:9999/channel/$id"), this).join()

        override fun onText(ws: WebSocket, data: CharSequence, last: Boolean) = null.also { complete("$data") }

        fun chat() = assertEquals("hi", this.ws.sendText("hi", true).thenCompose { this }.get(5, SECONDS))
    }

    companion object {
        @BeforeClass @JvmStatic
        fun start() {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so
            // later connections see the seeded rows.
            System.setProperty("javax.persistence.jdbc.url", "jdbc:h2:mem:t;DB_CLOSE_DELAY=-1")
            val em = EntityManagerFactory.create()
            em.transaction.begin()
            for (id in 1..2) em.persist(Channel(id))
            em.transaction.commit()
            thread { main(arrayOf()) }
            // Polls every 200 ms until the WebSocket port accepts connections.
            while (runCatching { Socket("localhost", 9999).close() }.isFailure) Thread.sleep(200)
        }
    }

    fun interop(action: String, cid: Int) {
        Socket("127.0.0.1", 9998).use { it.outputStream.write("""{"controller":"Channel","action":"$action","data":{"cid":$cid}}""".toByteArray()) }
        Thread.sleep(300)
    }

    @Test
    fun chatsInRecoveredChannel() = Client(1).chat()

    @Test
    fun createsChannelAfterFailedDelete() {
        interop("Delete", 99)
        interop("Create", 7)
        Client(7).chat()
    }

    @Test
    fun deletesChannel() {
        val ws = Client(2).ws
        interop("Delete", 2)
        assertEquals(true, ws.isInputClosed)
    }
}
