package ru.ag.a24htv;

/**
 * Implemented by screens that accept a search query.
 */
public interface WithSearch {

    /**
     * Поиск.
     * @param query
     *          the query data for search.
     */
    void search(String query);
}
