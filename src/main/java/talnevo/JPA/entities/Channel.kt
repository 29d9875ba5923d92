/*
 * JPA entity stored with only an integer primary key, defaulting to zero.
 */
package talnevo.JPA.entities

import javax.persistence.Entity
import javax.persistence.Id

@Entity
class Channel(@Id var id: Int = 0)
