package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

/**
 * This interface defines contract that any resolver for
 * Object Ids must implement.
 */
public interface ObjectIdResolver
{
    public abstract void bindItem(ObjectIdGenerator.IdKey id, Object pojo);
    public abstract Object resolveId(ObjectIdGenerator.IdKey id);
    /**
     * Gives a separate resolver per deserialization context, so ids bound in one run are not seen
     * by another.
     */
    public abstract ObjectIdResolver newForDeserialization(Object context);
    public abstract boolean canUseFor(ObjectIdResolver resolverType);
}
