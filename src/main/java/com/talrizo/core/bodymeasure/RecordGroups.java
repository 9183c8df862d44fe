/*
 * Filters, groups and orders body measurement records for display. The filter methods build new
 * lists from the list returned by JsonUtil.copyList and keep the input order. The groupBy methods
 * put records into buckets through addToGroup, using a key that each record supplies: day, week,
 * month or year. They then pass the buckets to BodyMeasureSeries.reset and sort them by descending
 * key. sortByDate reorders the caller's list in place.
 */
package com.talrizo.core.bodymeasure;

import com.talrizo.core.body.BodyMeasure;
import com.talrizo.core.body.BodyMeasureSeries;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordGroups {

    /**
     * Predicate used by filterRecords; returning true keeps the record.
     */
    public interface RecordFilter {
        boolean matches(BodyMeasure record);
    }

    /**
     * Returns the records accepted by filter, in input order. A null filter accepts every record,
     * and a null or empty input yields an empty list without calling JsonUtil.copyList.
     */
    public static final ArrayList<BodyMeasure> filterRecords(List<BodyMeasure> records, RecordFilter filter) {
        ArrayList result = new ArrayList();
        if (records != null && records.size() > 0) {
            records = JsonUtil.copyList(records, BodyMeasure.class);
            Iterator iterator = ((List) records).iterator();

            // The inner do-while skips rejected records. It leaves either by returning once the
            // iterator is exhausted, or by reaching the add below with an accepted record.
            while (true) {
                BodyMeasure record;
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    record = (BodyMeasure) iterator.next();
                    if (filter == null) {
                        break;
                    }
                } while (!filter.matches(record));

                result.add(record);
            }
        } else {
            return result;
        }
    }

    /**
     * records must be non-null. The LinkedHashMap collects one series per distinct day key, with
     * records in input order inside each series; the final sort then reorders the series by key,
     * so their order of first appearance is not kept.
     */
    public static final List<BodyMeasureSeries> groupByDay(List<BodyMeasure> records, boolean checkSize) {
        LinkedHashMap groups = new LinkedHashMap();
        Iterator iterator = records.iterator();

        while (iterator.hasNext()) {
            BodyMeasure record = (BodyMeasure) iterator.next();
            addToGroup(groups, record.getDayKey(), record);
        }

        List<BodyMeasureSeries> seriesList = new ArrayList(groups.values());
        BodyMeasureSeries.reset(seriesList);
        Collections.sort(seriesList, new Comparator<BodyMeasureSeries>() {
            public int compare(BodyMeasureSeries first, BodyMeasureSeries second) {
                // Keys compare as strings, so "9" sorts ahead of "10" here, unlike groupByWeek,
                // which compares them as integers.
                return second.getKey().compareTo(first.getKey());
            }
        });
        if (checkSize) {
            seriesList.size();
        }

        return seriesList;
    }

    /**
     * Sorts in place, latest date first; a null list is ignored. Collections.sort is stable, so
     * records with equal dates keep their relative order.
     */
    public static final void sortByDate(List<BodyMeasure> records) {
        if (records != null) {
            Collections.sort(records, new Comparator<BodyMeasure>() {
                public int compare(BodyMeasure first, BodyMeasure second) {
                    return second.getDate().compareTo(first.getDate());
                }
            });
        }

    }

    /**
     * Creates the series for a key on first use and appends the record to that series' data list.
     * Later records with the same key join the existing series instead of replacing it.
     */
    public static final void addToGroup(Map<String, BodyMeasureSeries> groups, String key, BodyMeasure record) {
        BodyMeasureSeries series = (BodyMeasureSeries) groups.get(key);
        if (series == null) {
            series = new BodyMeasureSeries();
            series.setKey(key);
            groups.put(key, series);
        }

        series.getData().add(record);
    }

    /**
     * Keeps records whose weight is non-zero, in input order; null or empty input gives an empty
     * list.
     */
    public static final LinkedList<BodyMeasure> filterByWeight(List<BodyMeasure> records) {
        LinkedList result = new LinkedList();
        if (records != null && records.size() > 0) {
            records = JsonUtil.copyList(records, BodyMeasure.class);

            // Walking backwards while inserting at index 0 preserves order: weights [5, 0, 7] give
            // 7 → [7], 0 is skipped, then 5 goes to the front → [5, 7].
            for (int i = records.size() - 1; i >= 0; --i) {
                BodyMeasure record = (BodyMeasure) records.get(i);
                if (record.getWeight() != 0) {
                    result.add(0, record);
                }
            }
        }

        return result;
    }

    /**
     * Groups like groupByDay, keyed by getWeekKey, but orders the series by the numeric value of
     * their keys, descending.
     */
    public static final List<BodyMeasureSeries> groupByWeek(List<BodyMeasure> records, boolean checkSize) {
        LinkedHashMap groups = new LinkedHashMap();
        Iterator iterator = records.iterator();

        while (iterator.hasNext()) {
            BodyMeasure record = (BodyMeasure) iterator.next();
            addToGroup(groups, record.getWeekKey(), record);
        }

        List<BodyMeasureSeries> seriesList = new ArrayList(groups.values());
        BodyMeasureSeries.reset(seriesList);
        Collections.sort(seriesList, new Comparator<BodyMeasureSeries>() {
            public int compare(BodyMeasureSeries first, BodyMeasureSeries second) {
                // Keys are parsed as ints, so "10" sorts before "9". If either key is null or not
                // a number, parseInt throws, and the pair is reported as equal.
                try {
                    Integer firstKey = Integer.parseInt(first.getKey());
                    Integer secondKey = Integer.parseInt(second.getKey());
                    return secondKey.compareTo(firstKey);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        if (checkSize) {
            seriesList.size();
        }

        return seriesList;
    }

    /**
     * Same backward scan as filterByWeight, keeping the records whose getBfr value is non-zero.
     */
    public static final LinkedList<BodyMeasure> filterByBfr(List<BodyMeasure> records) {
        LinkedList result = new LinkedList();
        if (records != null && records.size() > 0) {
            records = JsonUtil.copyList(records, BodyMeasure.class);

            for (int i = records.size() - 1; i >= 0; --i) {
                BodyMeasure record = (BodyMeasure) records.get(i);
                if (record.getBfr() != 0) {
                    result.add(0, record);
                }
            }
        }

        return result;
    }

    /**
     * Same as groupByDay but keyed by getMonthKey; keys compare as strings, descending.
     */
    public static final List<BodyMeasureSeries> groupByMonth(List<BodyMeasure> records, boolean checkSize) {
        LinkedHashMap groups = new LinkedHashMap();
        Iterator iterator = records.iterator();

        while (iterator.hasNext()) {
            BodyMeasure record = (BodyMeasure) iterator.next();
            addToGroup(groups, record.getMonthKey(), record);
        }

        List<BodyMeasureSeries> seriesList = new ArrayList(groups.values());
        BodyMeasureSeries.reset(seriesList);
        Collections.sort(seriesList, new Comparator<BodyMeasureSeries>() {
            public int compare(BodyMeasureSeries first, BodyMeasureSeries second) {
                return second.getKey().compareTo(first.getKey());
            }
        });
        if (checkSize) {
            seriesList.size();
        }

        return seriesList;
    }

    /**
     * Same as groupByDay but keyed by getYearKey; keys compare as strings, descending.
     */
    public static final List<BodyMeasureSeries> groupByYear(List<BodyMeasure> records, boolean checkSize) {
        LinkedHashMap groups = new LinkedHashMap();
        Iterator iterator = records.iterator();

        while (iterator.hasNext()) {
            BodyMeasure record = (BodyMeasure) iterator.next();
            addToGroup(groups, record.getYearKey(), record);
        }

        List<BodyMeasureSeries> seriesList = new ArrayList(groups.values());
        BodyMeasureSeries.reset(seriesList);
        Collections.sort(seriesList, new Comparator<BodyMeasureSeries>() {
            public int compare(BodyMeasureSeries first, BodyMeasureSeries second) {
                return second.getKey().compareTo(first.getKey());
            }
        });
        if (checkSize) {
            seriesList.size();
        }

        return seriesList;
    }
}
