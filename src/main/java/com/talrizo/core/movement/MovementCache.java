/*
 * Keeps movements in an ordered id-keyed cache and splits the visible ones into a male and a
 * female MovementGroup. Each group holds its own ids, part and instrument categories and a
 * part-to-id index. setMovMale and setMovFemale rebuild a group from a server list and also fill
 * lookup maps from data URL and from title to id, while putMovs only adds to the id cache. The two
 * search methods filter a group's ids on a background pool by comparing lowercased pinyin
 * initials, then hand the list to a callback.
 */
package com.talrizo.core.movement;

import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.Predicate;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Movement;
import com.talrizo.core.training.model.OrderedCache;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MovementCache extends OrderedCache<Long, Movement> {
    /**
     * all and unlimited act as wildcards in the part/instrument search: a keyword equal to either
     * one matches every movement for that field.
     */
    public static final String all = "全部";
    public static final String femaleCoach = "女教练";
    public static final String maleCoach = "男教练";
    public static final String unlimited = "不限";
    MovementGroup male = new MovementGroup();
    MovementGroup female = new MovementGroup();
    /**
     * Both lookup maps are shared by the male and female groups and setMovs only adds to them; a
     * later movement with the same data URL or title replaces the earlier id.
     */
    Map<String, Long> fileUrlCache = new HashMap<>();
    Map<String, Long> fileNameCache = new HashMap<>();

    public MovementCache() {
    }

    /**
     * Resolves each id of the group through the cache in group order and keeps those the predicate
     * accepts; when the group was built by setMovs, hidden movements are not among its ids.
     */
    private List<Movement> filterMovs(MovementGroup src, Predicate<Movement> predicate) {
        List<Movement> result = new ArrayList<>();
        for(Long mId : src.movIds){
            Movement mov = get(mId);
            if(predicate.test(mov)){
                result.add(mov);
            }
        }

        return result;
    }

    /**
     * Every movement goes into the id cache, so even hidden ones resolve through getMovement. Only
     * visible ones feed the group ids, the categories, the part index and the two lookup maps.
     */
    private void setMovs(MovementGroup target, List<Movement> movements, List<String> partCats, List<String> instrumentCats){
        UniqueList<Long> ids = new UniqueList<Long>();
        Map<String, UniqueList<Long>> partMovs = new HashMap<>();
        UniqueList<String> parts = new UniqueList<String>();
        UniqueList<String> instruments = new UniqueList<String>();

        if(movements != null){
            for(Movement mov : movements){
                put(mov.getId(), mov);

                if(!Movement.isHidden(mov)) {
                    ids.add(mov.getId());
                    parts.addAll(mov.getParts());
                    instruments.addAll(mov.getInstruments());
                    fileUrlCache.put(mov.getData(), mov.getId());
                    fileNameCache.put(mov.getTitle(), mov.getId());

                    for(String part : mov.getParts()){
                        UniqueList<Long> list = partMovs.get(part);
                        if(list == null){
                            list = new UniqueList<>(); partMovs.put(part, list);
                        }
                        list.add(mov.getId());
                    }
                }
            }
        }
        // Keeps the server's category order but drops categories that no visible movement uses;
        // e.g. partCats [A, B, C] with visible parts {C, A} gives [A, C].
        List<String> pcs = new ArrayList<>();
        for(String part : partCats){
            if(parts.contains(part)){
                pcs.add(part);
            }
        }
        target.setPartCats(pcs);

        List<String> is = new ArrayList<>();
        for(String ins : instrumentCats){
            if(instruments.contains(ins)){
                is.add(ins);
            }
        }
        target.setInstrumentCats(is);

        // The group setters copy into the group's existing collections, so lists obtained from
        // earlier getter calls see the new contents.
        target.setMovIds(ids);
        target.setPartMovements(partMovs);
    }
    public MovementGroup getFemale() {
        return female;
    }

    public Map<String, Long> getFileNameCache() {
        return fileNameCache;
    }

    public Map<String, Long> getFileUrlCache() {
        return fileUrlCache;
    }

    public MovementGroup getMale() {
        return male;
    }

    /**
     * JsonIgnore keeps Jackson from treating these lookup and loader methods as bean properties of
     * the cache.
     */
    @JsonIgnore
    public Movement getMovement(long movId){
        return get(movId);
    }

    @JsonIgnore
    public Movement getMovementByDataName(String dataName){
        Long mId = fileNameCache.get(dataName);
        if(mId != null){ return get(mId); }
        return null;
    }

    @JsonIgnore
    public Movement getMovementByDataUrl(String dataUrl){
        Long mId = fileUrlCache.get(dataUrl);
        if(mId != null){ return get(mId); }
        return null;
    }

    @JsonIgnore
    public void putMovs(List<Movement> movs){
        if(movs != null){
            for(Movement mov : movs){
                put(mov.getId(), mov);
            }
        }
    }

        /**
         * A movement matches only if both its part and its instrument match. The callback runs on
         * the caller's thread for a blank part keyword and on a pool thread otherwise.
         */
        public void search(final String partKeyword, final String instrumentKeyword
            , final int gender
            , final boolean includeHidden
            , final Consumer<List<Movement>> callback){
        if(callback == null){ return; }

        if(partKeyword == null || partKeyword.trim().length() == 0){
            callback.accept(new ArrayList<Movement>());
            return ;
        }

        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                String pKey = PinyinUtil.toPinyinInitials(partKeyword).toLowerCase();
                String iKey = PinyinUtil.toPinyinInitials(instrumentKeyword).toLowerCase();

                List<Movement> result = new ArrayList<>();
                Predicate<Movement> predicate = new Predicate<Movement>() {
                    @Override
                    public boolean test(Movement mov) {
                        if (!includeHidden && Movement.isHidden(mov)) {
                            return false;
                        }

                        int matchCount = 0;

                        String part = PinyinUtil.toPinyinInitials(mov.getPart()).toLowerCase();
                        // Containment is tested in both directions on the converted strings: with
                        // a key of "ab", a part converting to "abc" or to "a" both match.
                        if (partKeyword.equals(unlimited) || partKeyword.equals(all)
                                || pKey.contains(part) || part.contains(pKey)) {
                            matchCount++;
                        }
                        String instrument = PinyinUtil.toPinyinInitials(mov.getInstrument()).toLowerCase();
                        if (instrumentKeyword.equals(unlimited) || instrumentKeyword.equals(all)
                                || iKey.contains(instrument) || instrument.contains(iKey)) {
                            matchCount++;
                        }
                        return matchCount >= 2;
                    }
                };

                // 2 selects the female group, anything else the male group
                if(gender == 2){
                    result.addAll(filterMovs(female, predicate));
                }else{
                    result.addAll(filterMovs(male, predicate));
                }

                if(callback != null){
                    callback.accept(result);
                }
            }
        });

    }

    /**
     * Any one of title, part or instrument matching is enough. The male group is searched before
     * the female group, so male hits come first in the result, and a blank keyword gets an empty
     * list on the caller's thread.
     */
    public void search(final String keyword, final boolean includeHidden, final Consumer<List<Movement>> callback){
        if(callback == null){ return; }

        if(keyword == null || keyword.trim().length() == 0){
            callback.accept(new ArrayList<Movement>());
            return ;
        }

        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                String key = PinyinUtil.toPinyinInitials(keyword).toLowerCase();

                List<Movement> result = new ArrayList<>();

                Predicate<Movement> predicate = new Predicate<Movement>() {
                    @Override
                    public boolean test(Movement mov) {
                        if(!includeHidden && Movement.isHidden(mov)){ return false; }

                        // 拼音首字母匹配
                        String title = PinyinUtil.toPinyinInitials(mov.getTitle()).toLowerCase();
                        if(key.contains(title) || title.contains(key)){ return true; }
                        String part = PinyinUtil.toPinyinInitials(mov.getPart()).toLowerCase();
                        if(key.contains(part) || part.contains(key)){ return true; }
                        String instrument = PinyinUtil.toPinyinInitials(mov.getInstrument()).toLowerCase();
                        if(key.contains(instrument) || instrument.contains(key)){ return true; }

                        return false;
                    }
                };

                result.addAll(filterMovs(male, predicate));
                result.addAll(filterMovs(female, predicate));

                if(callback != null){
                    callback.accept(result);
                }
            }
        });
    }

    /**
     * These setters replace the group or map object itself, unlike MovementGroup's setters, which
     * copy into the existing collection.
     */
    public void setFemale(MovementGroup female) {
        this.female = female;
    }

    public void setFileNameCache(Map<String, Long> fileNameCache) {
        this.fileNameCache = fileNameCache;
    }
    public void setFileUrlCache(Map<String, Long> fileUrlCache) {
        this.fileUrlCache = fileUrlCache;
    }

    public void setMale(MovementGroup male) {
        this.male = male;
    }


    @JsonIgnore
    public void setMovFemale(List<Movement> movs, List<String> partCats, List<String> instrumentCats) {
        setMovs(female, movs, partCats, instrumentCats);
    }

    @JsonIgnore
    public void setMovMale(List<Movement> movs, List<String> partCats, List<String> instrumentCats) {
        setMovs(male, movs, partCats, instrumentCats);
    }

    /**
     * Holds one gender's visible movement ids and categories; the movements themselves stay in the
     * enclosing cache and are resolved by id.
     */
    public static final class MovementGroup extends BaseModel {
        private UniqueList<Long> movIds = new UniqueList<Long>();

        private List<String> partCats = new ArrayList<String>();
        private List<String> instrumentCats = new ArrayList<String>();

        private Map<String , UniqueList<Long>> partMovements = new HashMap<String , UniqueList<Long>>();

        public List<String> getInstrumentCats() {
            return instrumentCats;
        }

        public UniqueList<Long> getMovIds() {
            return movIds;
        }

        public List<String> getPartCats() {
            return partCats;
        }

        public Map<String, UniqueList<Long>> getPartMovements() {
            return partMovements;
        }

        /**
         * Each setter clears and refills the existing collection, so a null argument leaves it
         * empty and the field reference never changes.
         */
        public void setInstrumentCats(List<String> instrumentCats) {
            this.instrumentCats.clear();
            if (instrumentCats != null) this.instrumentCats.addAll(instrumentCats);
        }

        public void setMovIds(UniqueList<Long> movIds) {
            this.movIds.clear();
            if (movIds != null) this.movIds.addAll(movIds);
        }

        public void setPartCats(List<String> partCats) {
            this.partCats.clear();
            if (partCats != null) this.partCats.addAll(partCats);
        }

        public void setPartMovements(Map<String, UniqueList<Long>> partMovements) {
            this.partMovements.clear();
            if (partMovements != null) this.partMovements.putAll(partMovements);
        }
    }
}
