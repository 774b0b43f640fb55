package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.GenericDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class serves as the Base class for all other DAOs - namely to hold
 * common CRUD methods that they might all use. You should only need to extend
 * this class when your require custom CRUD logic.
 *
 * @param <T>  a type variable
 * @param <PK> the primary key for that type
 */
@Transactional("mdcTransactionManager")
public class GenericDaoImpl<T, PK extends Serializable> implements GenericDao<T, PK> {
	/**
	 * Log variable for all child classes. Uses LogFactory.getLog(getClass()) from Commons Logging
	 */
	protected final Log                log = LogFactory.getLog(getClass());

	/**
	 * The Class of the object.
	 */
	private Class<T>             persistentClass;

	/**
	 * The HibernateTemplate used by the DAO.
	 */
	private HibernateTemplate hibernateTemplate;
	
	/**
	 * The Session factory used by the DAO to obtain Hibernate Sessions.
	 */
	private SessionFactory sessionFactory;

//-------------------------------------------------------------------------
// Constructors,
//-------------------------------------------------------------------------
	/**
	 * Constructor that takes in a class to see which type of entity to persist.
	 * Use this constructor when subclassing.
	 *
	 * @param persistentClass the class type you'd like to persist
	 */
	public GenericDaoImpl(final Class<T> persistentClass) {
		// hibernateTemplate stays null until setSessionFactory is called, so no query may run
		// before injection.
		this.persistentClass = persistentClass;
	}

	/**
	 * Constructor that takes a single SessionFactory.  Use this constructor
	 * for declaring in Spring's applicationContext when you only have one
	 * SessionFactory.
	 *
	 * @param persistentClass the class type you'd like to persist
	 * @param sessionFactory  the pre-configured Hibernate SessionFactory
	 */
	public GenericDaoImpl(final Class<T> persistentClass, @Qualifier("mdcLocalSessionFactoryBean") SessionFactory sessionFactory) {
		this.persistentClass = persistentClass;
		this.sessionFactory = sessionFactory;
		// Builds the template here because no setter call is needed when this constructor is used.
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}

	//-------------------------------------------------------------------------
	// Standard CRUD functionality
	//-------------------------------------------------------------------------

	public HibernateTemplate getHibernateTemplate()
	{
		return hibernateTemplate;
	}
	
	public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

	/**
	 * Each call replaces the template, so every DAO uses the session factory injected last.
	 */
	@Autowired(required = true)
	@Required
	public void setSessionFactory(@Qualifier("mdcLocalSessionFactoryBean") SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
	
	/**
	 * Generic method used to get all objects of a particular type. This
	 * is the same as lookup up all rows in a table.
	 *
	 * @return List of populated objects
	 */
	@Override
	public List<T> getAll() {
		return hibernateTemplate.loadAll(persistentClass);
	}

	/**
	 * Generic method to get an object based on class and identifier. An
	 * ObjectRetrievalFailureException Runtime Exception is thrown if
	 * nothing is found.
	 *
	 * @param id the identifier (primary key) of the object to get
	 * @return a populated object
	 *
	 * @see org.springframework.orm.ObjectRetrievalFailureException
	 */
	@Override
	public T get(PK id) {
		// Unlike exists, a missing row is logged and thrown as ObjectRetrievalFailureException,
		// never returned as null.
		T entity = hibernateTemplate.get(persistentClass, id);

		if (entity == null) {
			log.warn("Uh oh, '" + persistentClass + "' object with id '" + id + "' not found...");
			throw new ObjectRetrievalFailureException(persistentClass, id);
		}

		return entity;
	}

	/**
	 * Checks for existence of an object of type T using the id arg.
	 * @param id the id of the entity
	 * @return - true if it exists, false if it doesn't
	 */
	@Override
	public boolean exists(PK id) {
		T entity = hibernateTemplate.get(persistentClass, id);
		return entity != null;
	}

	/**
	 * Generic method to save an object - handles both update and insert.
	 *
	 * @param object the object to save
	 * @return the merged object
	 */
	@Override
	public T save(T object) {
		// merge returns a managed copy and leaves the argument detached; callers should use the
		// returned object.
		return hibernateTemplate.merge(object);
	}

	/**
	 * Generic method to delete an object based on class and id
	 *
	 * @param id the identifier (primary key) of the object to remove
	 */
	@Override
	public void remove(PK id) {
		// Loads through get first, so a missing id throws ObjectRetrievalFailureException before
		// any delete.
		hibernateTemplate.delete(this.get(id));
	}

	/**
	 * Find all objects using a native Hibernate example object.
	 * @param pObject pObject
	 * @return List of matching objects
	 * @see org.hibernate.criterion.Example
	 */
	@Override
	public List<T> findByExample(T pObject) {
		return hibernateTemplate.findByExample(pObject);
	}
	
	/**
	 * Find all objects using a native Hibernate example object LIKE.
	 * @param pObject pObject
	 * @param pClazz pClazz
	 * @return List
	 * @see org.hibernate.criterion.Example
	 */
	@Override
	public  List<T> findByExampleLike(T pObject,Class<T> pClazz) {
		// Example matching skips null properties and the identifier, so an all-null probe matches
		// every row.
		Example tExample=Example.create(pObject);
		// Each string property matches as a case-insensitive substring: "ab" matches "xABy".
		tExample.enableLike(MatchMode.ANYWHERE);
		tExample.ignoreCase();
		
		DetachedCriteria tCriteria =DetachedCriteria.forClass(pClazz).add(tExample);
		return (List<T>) hibernateTemplate.findByCriteria(tCriteria);
	}

	@Override
	public List<T> getDistinct(List<T> list) {
		// Duplicates are decided by T's equals and hashCode; the first occurrence keeps its
		// position.
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	@Override
	public void saveOrupdate(T object) {
		// Unlike save, this attaches the given instance itself instead of a merged copy.
		hibernateTemplate.saveOrUpdate(object);
	}
	
	
}
