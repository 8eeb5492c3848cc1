package app.nfc.util;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * Row operations on one greenDAO table whose key is a Long.
 */
public class EntityQuery<T> {

    private final AbstractDao<T, Long> dao;

    /**
     * The class names the entity type; the DAO does the work.
     */
    public EntityQuery(Class<T> entityClass, AbstractDao<T, Long> dao) {
        this.dao = dao;
    }

    /**
     * Stores a new row; greenDAO writes the new id back into the entity.
     */
    public long insert(T entity) {
        return dao.insert(entity);
    }

    public void update(T entity) {
        dao.update(entity);
    }

    /**
     * Returns null when no row has the id, or the id is null.
     */
    public T findById(Long id) {
        return id == null ? null : dao.load(id);
    }

    public List<T> loadAll() {
        return dao.loadAll();
    }

    /**
     * Returns whether a row was removed.
     */
    public boolean delete(T entity) {
        long before = dao.count();
        dao.delete(entity);
        return dao.count() < before;
    }
}
