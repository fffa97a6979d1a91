/*
 * Runs one or more skills chosen by testing a condition template against each configured case
 * value, like a switch statement. The constructor reads the options and splits the cases text into
 * value and skill-name pairs. It then queues a second pass that turns those names into skills, so
 * caseSkills and defaultSkill stay empty until that pass has run. At cast time each case value is
 * put into the condition, the parsed condition is tested, and matching case skills run; the
 * default skill runs only when no case ran.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@MythicMechanic(author = "Seyarada", name = "switch", description = "Acts as a switch/case")
public class SwitchMechanic extends SkillMechanic implements IMetaSkill {

    /**
     * Maps case value text, still holding any placeholders, to its skill; a later case with the
     * same value text replaces the earlier one.
     */
    final Map<String, Skill> caseSkills = new HashMap<>();
    boolean uniqueResult;
    PlaceholderString baseCondition;
    Skill defaultSkill;

    public SwitchMechanic(SkillExecutor manager, File file, String mlcLine, MythicLineConfig mlc) {
        super(manager, file, mlcLine, mlc);

        // When true, casting stops after the first case that runs; when false, every matching case
        // runs.
        uniqueResult = mlc.getBoolean(new String[]{"uniqueresult", "unique", "first"}, true);

        // Condition line holding the literal <case>, which cast replaces with each resolved case
        // value.
        baseCondition = mlc.getPlaceholderString("condition", "");

        // Parse cases(...) into pairs (caseValue, skillName)
        String casesString = mlc.getString("cases");
        List<String[]> cases = parseCases(casesString);

        // A skill name that resolves to no skill is dropped without error, and inline skills get
        // this mechanic as their parent.
        getManager().queueSecondPass(() -> {
            for (String[] pair : cases) {
                String condition = pair[0];
                String skillString = pair[1];
                Optional<Skill> skill = getManager().getSkill(file, this, skillString);
                skill.ifPresent(metaSkill -> {
                    if (metaSkill.isInlineSkill()) {
                        metaSkill.addParent(this);
                    }
                    // The value default, in any letter case, names the fallback skill instead of a
                    // case.
                    if (condition.equalsIgnoreCase("default")) {
                        defaultSkill = metaSkill;
                    } else {
                        caseSkills.put(condition, metaSkill);
                    }
                });
            }
        });
    }

    @Override
    public SkillResult cast(SkillMetadata meta) {

        String parsedCondition = baseCondition.get(meta);
        boolean hasExecuted = false;

        // Cases are visited in HashMap iteration order, which Java does not tie to the order they
        // were written, so with uniqueResult the case picked among several matches does not follow
        // config order.
        for (Map.Entry<String, Skill> e : caseSkills.entrySet()) {
            String conditionCase = PlaceholderString.of(e.getKey()).get(meta);
            Skill skill = e.getValue();

            // With condition cond{v=<case>} and case value 2, the parsed line is cond{v=2}.
            String caseCondition = parsedCondition.replace("<case>", conditionCase);
            SkillCondition condition = getPlugin().getSkillManager().getCondition(caseCondition);

            // A case whose text does not parse to a known condition is skipped and does not fail
            // the cast.
            if(condition instanceof InvalidCondition) {
                continue;
            }

            // Each tested case gets its own result of deeperClone, while the default skill below
            // receives the original meta.
            SkillMetadataImpl data = (SkillMetadataImpl) meta.deeperClone();

            if(condition instanceof ISkillMetaCondition) {
                ISkillMetaCondition metaCondition = (ISkillMetaCondition) condition;
                if(metaCondition.check(data)) {
                    skill.execute(data);
                    hasExecuted = true;
                }
            } else if(condition.evaluateTargets(data)) {
                skill.execute(data);
                hasExecuted = true;
            }

            if(hasExecuted && uniqueResult) {
                break;
            }
        }

        if(!hasExecuted && defaultSkill != null) {
            defaultSkill.execute(meta);
        }

        return SkillResult.SUCCESS;
    }

    /**
     * Splits the text at each standalone word case found outside quotes and brackets, then splits
     * each piece at its first '='. For example, 'case 1=[ - a case b ] case default=c' gives (1, [
     * - a case b ]) and (default, c), because the inner case sits inside brackets; pieces with no
     * '=' are dropped.
     */
    private static List<String[]> parseCases(String casesString) {
        if (casesString == null || casesString.isEmpty()) return List.of();

        List<Integer> caseStarts = new ArrayList<>();
        int squareDepth = 0, curlyDepth = 0, parenDepth = 0;
        boolean inQuotes = false;
        char quoteChar = 0;

        for (int i = 0; i < casesString.length(); i++) {
            char c = casesString.charAt(i);

            // Inside quotes everything, brackets and the word case included, is ignored until the
            // same quote character closes them.
            if (inQuotes) {
                if (c == quoteChar) inQuotes = false;
                continue;
            }
            if (c == '"' || c == '\'') {
                inQuotes = true;
                quoteChar = c;
                continue;
            }

            switch (c) {
                case '(' -> parenDepth++;
                case ')' -> parenDepth = Math.max(0, parenDepth - 1);
                case '[' -> squareDepth++;
                case ']' -> squareDepth = Math.max(0, squareDepth - 1);
                case '{' -> curlyDepth++;
                case '}' -> curlyDepth = Math.max(0, curlyDepth - 1);
            }

            // Only split on "case" at top level (nesting depth 0)
            if (squareDepth == 0 && curlyDepth == 0 && parenDepth == 0) {
                if (matchesCaseToken(casesString, i)) {
                    caseStarts.add(i);
                    // Together with the loop increment, this moves past the four letters of the
                    // matched word.
                    i += 3;
                }
            }
        }

        if (caseStarts.isEmpty()) return List.of();

        List<String[]> results = new ArrayList<>();

        for (int i = 0; i < caseStarts.size(); i++) {
            int start = caseStarts.get(i) + 4; // skip the word "case"
            int end = (i + 1 < caseStarts.size()) ? caseStarts.get(i + 1) : casesString.length();
            String segment = casesString.substring(start, end).trim();

            if (segment.isEmpty()) continue;

            String[] pair = segment.split("=", 2);
            if(pair.length == 2) {
                results.add(new String[]{pair[0].trim(), pair[1].trim()});
            }
        }

        return results;
    }

    /**
     * True when the four characters at index spell case in any letter case and sit between
     * whitespace, with the start and end of the text counting as whitespace, so showcase and cases
     * do not match.
     */
    private static boolean matchesCaseToken(String text, int index) {
        if(index < 0 || index + 4 > text.length()) return false;
        if(!text.regionMatches(true, index, "case", 0, 4)) return false;
        char before = (index == 0) ? ' ' : text.charAt(index - 1);
        char after = (index + 4 >= text.length()) ? ' ' : text.charAt(index + 4);
        return Character.isWhitespace(before) && Character.isWhitespace(after);
    }
}
