package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

// Stand-in for Realm's RealmQuery: conditions on field values by name (dotted paths through links;
// through a list a condition holds when any element matches), AND binding tighter than or(), groups;
// sort and limit apply after the conditions, in the order given.
public class RealmQuery<E> {

    private final BaseRealm realm;
    private final Class<?> type;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final List<Function<List<Object>, List<Object>>> descriptors = new ArrayList<>();

    RealmQuery(BaseRealm realm, Class<?> type) {
        this.realm = realm;
        this.type = type;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> toPredicate(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> terms = new ArrayList<>();
        for (List<Predicate<Object>> term : group) terms.add(new ArrayList<>(term));
        return o -> terms.stream().anyMatch(term -> term.stream().allMatch(p -> p.test(o)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> any(String field, Predicate<Object> test) {
        return add(o -> values(o, field).stream().anyMatch(test));
    }

    static List<Object> values(Object o, String path) {
        List<Object> current = new ArrayList<>();
        current.add(o);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) continue;
                Object v = MemoryStore.read(c, names[i]);
                if (i < names.length - 1 && v instanceof List) next.addAll((List<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return a.equals(b);
    }

    // region conditions
    public RealmQuery<E> equalTo(String field, Object value) {
        return any(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return any(field, v -> !same(v, value));
    }

    public RealmQuery<E> in(String field, Object[] values) {
        return any(field, v -> {
            for (Object value : values) if (same(v, value)) return true;
            return false;
        });
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        // Case-insensitive matching here lowercases both strings in Locale.ROOT, so it also folds
        // letters outside Latin-1, whereas Realm's Case.INSENSITIVE works only for Latin-1
        // characters.
        return any(field, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> greaterThan(String field, Object value) {
        return any(field, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Object value) {
        return any(field, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String field, Object value) {
        return any(field, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> isNotNull(String field) {
        return any(field, v -> v != null);
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return any(field, v -> (v instanceof String && !((String) v).isEmpty())
                || (v instanceof Collection && !((Collection<?>) v).isEmpty()));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        return add(toPredicate(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }
    // endregion

    // region sort, limit, results
    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        Comparator<Object> byField = (a, b) -> {
            List<Object> va = values(a, field), vb = values(b, field);
            Object x = va.isEmpty() ? null : va.get(0), y = vb.isEmpty() ? null : vb.get(0);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return compare(x, y);
        };
        Comparator<Object> comparator = order == Sort.DESCENDING ? byField.reversed() : byField;
        descriptors.add(rows -> {
            rows.sort(comparator);
            return rows;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // A limit of 0 gives an empty list here, and a negative limit fails only when the results
        // are evaluated, from subList; Realm's limit() instead throws IllegalArgumentException at
        // once for any value below 1.
        descriptors.add(rows -> rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows);
        return this;
    }

    public RealmResults<E> findAll() {
        Predicate<Object> condition = toPredicate(groups.peekLast());
        List<Function<List<Object>, List<Object>>> steps = new ArrayList<>(descriptors);
        return new RealmResults<>(realm, () -> {
            List<Object> rows = new ArrayList<>();
            if (type != null) for (Object o : realm.store.rows(type)) if (condition.test(o)) rows.add(o);
            for (Function<List<Object>, List<Object>> step : steps) rows = step.apply(rows);
            return rows;
        });
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
    // endregion
}
