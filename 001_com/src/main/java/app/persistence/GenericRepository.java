/*
 * A concrete BaseRepository that adds nothing, so the shared transaction, id sequence and persist
 * helpers can be used without an entity-specific repository.
 */
package app.persistence;

import jakarta.persistence.EntityManager;

import pki.AlgorithmLookup;
import app.persistence.HashCalculator;

public class GenericRepository extends BaseRepository {

    public GenericRepository(EntityManager entityManager, HashCalculator hashCalculator,
                             AlgorithmLookup algorithmLookup) {
        super(entityManager, hashCalculator, algorithmLookup);
    }
}
