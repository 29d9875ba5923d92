/*
 * Process-wide mutable map from string keys to arbitrary service objects.
 */
package talnevo.Service

object ServiceContainer : HashMap<String, Any>()
