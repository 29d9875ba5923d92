import javax.persistence.criteria.CriteriaQuery

import talnevo.JPA.entities.Channel
import talnevo.JPA.services.EntityManagerFactory
import talnevo.Listeners.Interop.ChannelController
import talnevo.Listeners.Interop.InteropDispatcher
import talnevo.Listeners.WS.ChannelListener
import talnevo.Service.ServiceContainer
import talnevo.kWebSocket.Server

fun main(args: Array<String>) {

    val server = Server("0.0.0.0", 9999, null)

    //Ouverture du port pour les requetes internes
    server.startInteropServer("127.0.0.1", 9998)

    println("[JPA] Initialisation")
    val em = EntityManagerFactory.create()
    // On enregistre l'entity manager dans le container de service
    ServiceContainer.set("EntityManager", em)
    println("[JPA] Successfully Initialized")

    println("[WS] Recovering existing data")

    //Creation de la requete
    val query: CriteriaQuery<Any> = em.criteriaBuilder.createQuery()
    // No select is set, so the query returns each Channel root, typed as Any; hence the cast
    // below.
    query.from(Channel::class.java)
    val channels = em.createQuery(query).resultList

    println("   Recovered ${channels.size} rooms, creating listeners")
    val chanListeners = mutableListOf<ChannelListener>()
    for (element in channels) {
        val channel = element as Channel
        val cl = ChannelListener(channel.id)
        chanListeners.add(cl)
        server.addListener(cl)
    }

    println("[WS] All listeners were created")
    println("[WS] Creating Interop listeners")


    val interopDispatcher = InteropDispatcher()
    val chanController = ChannelController(server)
    // The controller needs the startup listeners too, or deleting a channel that existed at
    // startup would find no listener.
    chanController.addListeners(chanListeners)
    // Interop messages for "Channel" are routed to this controller.
    interopDispatcher.controllers["Channel"] = chanController
    server.addInteropListener(interopDispatcher)

    // Le dispatcher gere les controllers specifiques, les methodes du dispatcher font appels au controller demande
    println("[WS] Interop dispatcher set up")

    // Keeps main running while the server serves.
    server.block()
}
