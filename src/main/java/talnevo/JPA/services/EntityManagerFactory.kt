/*
 * Each call builds a new factory for the talnevo unit, passing system properties, and returns an
 * entity manager.
 */
package talnevo.JPA.services

import javax.persistence.Persistence

object EntityManagerFactory {
    fun create() = Persistence.createEntityManagerFactory("talnevo", System.getProperties()).createEntityManager()
}
