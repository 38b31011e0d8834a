/* Stand-in for LitePal 1.x internals (org.litepal.crud): LitePal-style conditions {"a = ? and b = ?", arg1, arg2}.
 * Own code. A null argument is written into the clause as NULL instead of failing the bind. */
package org.litepal.crud;

import java.util.ArrayList;
import java.util.List;

final class Where {

    /** The clause, or null when there is no condition. */
    final String clause;
    final String[] args;

    private Where(String clause, String[] args) {
        this.clause = clause;
        this.args = args;
    }

    static Where of(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().length() == 0) {
            return new Where(null, new String[0]);
        }
        String clause = conditions[0];
        List<String> args = new ArrayList<>();
        boolean hasNull = false;
        for (int i = 1; i < conditions.length; i++) {
            if (conditions[i] == null) {
                hasNull = true;
            }
            args.add(conditions[i]);
        }
        if (!hasNull) {
            return new Where(clause, args.toArray(new String[0]));
        }
        StringBuilder sb = new StringBuilder();
        List<String> kept = new ArrayList<>();
        char quote = 0;
        int n = 0;
        for (int i = 0; i < clause.length(); i++) {
            char ch = clause.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
                sb.append(ch);
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                sb.append(ch);
            } else if (ch == '?') {
                if (n < args.size() && args.get(n) == null) {
                    sb.append("NULL");
                } else {
                    sb.append('?');
                    if (n < args.size()) {
                        kept.add(args.get(n));
                    }
                }
                n++;
            } else {
                sb.append(ch);
            }
        }
        for (int i = n; i < args.size(); i++) {
            kept.add(args.get(i) == null ? "" : args.get(i));
        }
        return new Where(sb.toString(), kept.toArray(new String[0]));
    }

    String sql() {
        return clause == null ? "" : " WHERE " + clause;
    }
}
