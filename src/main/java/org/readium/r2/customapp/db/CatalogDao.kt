/*
 * Gives Room access to the CATALOG table: all rows or rows matching a title, href and type are
 * observed as LiveData, inserts are ignored on conflict, and deletion is by id.
 */
package org.readium.r2.customapp.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import org.readium.r2.customapp.domain.model.Catalog

@Dao
interface CatalogDao {

    @Query("SELECT * FROM CATALOG")
    fun getCatalogModels(): LiveData<List<Catalog>>

    /**
     * A row is returned only if all three values match exactly.
     */
    @Query("SELECT * FROM CATALOG where title=:title AND href=:href AND type=:type")
    fun getCatalogModels(title: String, href: String, type: Int): LiveData<List<Catalog>>

    /**
     * Insert record in table
     * @return rowid (+) if insert was success, -1 otherwise
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCatalog(catalog: Catalog): Long

    /**
     * Deleting an id that is not present changes nothing and raises no error.
     */
    @Query("DELETE FROM CATALOG WHERE id = :id")
    suspend fun deleteCatalog(id: Long)

}
