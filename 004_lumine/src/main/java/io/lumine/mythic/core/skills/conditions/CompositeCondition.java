/*
 * Parses a condition line built from '&&', '||' and parentheses into a binary tree and evaluates
 * it for each kind of condition check. The constructor calls buildTree, which splits the text at
 * top-level operators, recurses into each operand, and turns each leaf text into a SkillCondition
 * through the SkillExecutor. Each overridden evaluate method asks the root node, and the root's
 * answer goes through handleOutcome. OperatorNode combines the results of its two children with
 * short-circuit logic, and ConditionNode passes the call to its wrapped condition. The tree is
 * built once in the constructor and only read afterwards.
 */
package io.lumine.mythic.core.skills.conditions;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.spawning.random.RandomSpawnPoint;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.MythicUtil;

import lombok.Data;
import lombok.Getter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A SkillCondition whose result comes from an AND/OR tree of other conditions rather than from one
 * check.
 */
public class CompositeCondition extends SkillCondition {

    /**
     * In buildTree, a '&' character becomes AND and any other operator character becomes OR.
     */
    protected enum Operator {
        AND, OR;
    }

    /**
     * Set once by the constructor. It is null when the parsed text is empty, and every evaluate
     * method reads it without a null check.
     */
    private TreeNode root;
    /**
     * Turns each leaf's text into a condition while buildTree runs, so it must be assigned before
     * buildTree is called.
     */
    private SkillExecutor manager;

    /**
     * The raw line goes to the superclass before it is trimmed. Only the tree is built from the
     * trimmed copy.
     */
    public CompositeCondition(SkillExecutor manager, String line) {
        super(line);
        this.manager = manager;

        line = line.trim();
        // Only the first element of the split list feeds the tree, so any text the splitter places
        // in later elements is ignored here.
        List<String> splitList = MythicUtil.splitIgnoringParentheses(line);
        root = buildTree(splitList.get(0));
    }

    /**
     * Splits at every '&&' or '||' found at parenthesis depth zero. A single part becomes a leaf,
     * and several parts become a chain of OperatorNodes built from recursive calls. Returns null
     * for null or empty input.
     */
    private TreeNode buildTree(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        // Stripping one enclosing pair lets "(a && b)" split at its inner operator; otherwise the
        // whole text would sit at depth one and fall through as a single leaf.
        input = removeOuterParentheses(input);

        int depth = 0; // Track parentheses
        List<String> parts = new ArrayList<>();
        List<Character> operators = new ArrayList<>();

        // Starting at -1 makes the first part begin at index 0 after the +1 offset.
        int lastSplit = -1;
        // Stops one character short so that nextC is always in range. A closing parenthesis in the
        // last position is never counted, which has no effect because no split can follow it.
        for (int i = 0; i < input.length() - 1; i++) {
            char c = input.charAt(i);
            char nextC = input.charAt(i + 1);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if ((c == '&' && nextC == '&') || (c == '|' && nextC == '|')) {
                // Operators nested inside parentheses are left for the recursive call on that part
                // to split.
                if (depth == 0) { // Split only if outside parentheses
                    parts.add(input.substring(lastSplit + 1, i).trim());
                    operators.add(c);
                    // Points at the second operator character, so the next part starts just after
                    // the operator pair.
                    lastSplit = i + 1;
                    i++; // Skip next character since we processed two characters
                }
            }
        }

        // The text after the last operator, or the whole input when there was none, is always
        // added. So there is always one more part than there are operators.
        parts.add(input.substring(lastSplit + 1).trim());

        // With one part, the text goes to manager.getCondition as it stands, and the returned
        // condition is wrapped without further checks.
        if (parts.size() == 1) {
            // Process leaf
            return new ConditionNode(manager.getCondition(parts.get(0)));
        } else {
            // Create composite node and recursively build the tree
            OperatorNode rootNode = null;
            OperatorNode currentNode = null;

            // Each adjacent pair of parts is joined by the operator between them. For "a && b ||
            // c" this makes AND(a, b) first, then OR(b, c), which replaces the AND's right child.
            // The result is a && (b || c): the chain nests to the right, and both operators have
            // the same precedence.
            for (int i = 0; i < parts.size() - 1; i++) {
                String leftPart = parts.get(i);
                String rightPart = parts.get(i + 1);
                char operator = operators.get(i);

                TreeNode left = buildTree(leftPart);
                TreeNode right = buildTree(rightPart);

                // The operator list stores only the first character of each pair, so '&' stands
                // for "&&" and '|' for "||".
                OperatorNode operatorNode = new OperatorNode(operator == '&' ? Operator.AND : Operator.OR);
                operatorNode.setLeft(left);
                operatorNode.setRight(right);

                // The first node built becomes the subtree's root. Each later node is hung on the
                // right of the one before it.
                if (rootNode == null) {
                    rootNode = operatorNode;
                } else {
                    currentNode.setRight(operatorNode);
                }

                currentNode = operatorNode;
            }

            return rootNode;
        }
    }

    /**
     * Strips the first '(' and its matching ')' only when they are the first and last characters.
     * For "(a) && (b)" the first pair closes at index 2, not at the end, so the text is returned
     * unchanged.
     */
    private String removeOuterParentheses(String input) {
        int openParentheses = 0;
        int closeParentheses = 0;
        int startIndex = -1;
        int endIndex = -1;

        // Plain counts are enough here because only the close of the first opened group is looked
        // for; the loop stops as soon as the two counts are equal.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '(') {
                openParentheses++;
                if (startIndex == -1) {
                    startIndex = i;
                }
            } else if (c == ')') {
                closeParentheses++;
                if (closeParentheses == openParentheses) {
                    endIndex = i;
                    break;
                }
            }
        }

        // When no '(' appears, both indexes stay at -1 and the input is returned as it is.
        if (startIndex == 0 && endIndex == input.length() - 1) {
            // The first and last parentheses enclose the entire string, strip them off
            return input.substring(1, input.length() - 1);
        }

        return input;
    }

    @Override
    public boolean evaluateEntity(AbstractEntity target) {
        return this.handleOutcome(root.evaluateEntity(target));
    }

    @Override
    public boolean evaluateToEntity(SkillMetadata data, final AbstractEntity target) {
        return this.handleOutcome(root.evaluateToEntity(data, target));
    }

    @Override
    public boolean evaluateToEntity(AbstractEntity base, AbstractEntity target) {
        return this.handleOutcome(root.evaluateToEntity(base, target));
    }

    @Override
    public boolean evaluateToLocation(AbstractEntity base, AbstractLocation location) {
        return this.handleOutcome(root.evaluateToLocation(base, location));
    }

    /**
     * Metadata-based checks pass meta to handleOutcome as well as the tree's result, while the
     * entity and location checks pass only the result.
     */
    @Override
    public boolean evaluateCaster(SkillMetadata meta) {
        return this.handleOutcome(meta, root.evaluateCaster(meta));
    }

    @Override
    public boolean evaluateTrigger(SkillMetadata meta) {
        return this.handleOutcome(meta, root.evaluateTrigger(meta));
    }

    /**
     * Filters the targets instead of returning one answer. Entity targets take priority, and
     * location targets are looked at only when there are no entity targets. Returns false when
     * neither list has items or when the filter removes every target.
     */
    @Override
    public boolean evaluateTargets(SkillMetadata meta) {
        if (meta.getEntityTargets() != null && meta.getEntityTargets().size() > 0) {
            // Guava copies the targets into a new HashSet, so removeIf never changes the
            // collection inside meta and duplicate targets collapse to one.
            Set<AbstractEntity> targets = Sets.newHashSet(meta.getEntityTargets());
            targets.removeIf((target) -> {
                // Null, dead and invalid entities are dropped before the tree runs, so leaf
                // conditions never see them.
                if (target == null || target.isDead() || !target.isValid())
                    return true;
                // Return TRUE to remove the entity, aka. if it DOES NOT match the condition
                return !this.handleOutcome(meta, root.evaluateToEntity(meta, target));
            });
            // meta is updated even when the filter empties the set, so later steps see the empty
            // target list.
            meta.setEntityTargets(targets);
            if (targets.size() == 0) {
                return false;
            }
        } else if (meta.getLocationTargets() != null && meta.getLocationTargets().size() > 0) {
            Set<AbstractLocation> targets = Sets.newHashSet(meta.getLocationTargets());
            targets.removeIf((target) -> {
                // Locations are checked against the caster's entity as the base, so meta must have
                // a caster here.
                return !this.handleOutcome(meta, root.evaluateToLocation(meta.getCaster().getEntity(), target));
            });
            meta.setLocationTargets(targets);
            if (targets.size() == 0) {
                return false;
            }
        } else {
            // Having no targets of either kind counts as failing, not as passing.
            return false;
        }

        return true;
    }

    @Override
    public boolean evaluateRandomSpawnPoint(RandomSpawnPoint rsp) {
        return this.handleOutcome(rsp, root.evaluateRandomSpawnPoint(rsp));
    }

    @Override
    public boolean evaluateSpawner(MythicSpawner spawner, AbstractLocation spawnLocation) {
        return this.handleOutcome(spawner, root.evaluateSpawner(spawner, spawnLocation));
    }

    @Override
    public boolean evaluateDropper(DropMetadata meta) {
        return this.handleOutcome(meta, root.evaluateDropper(meta));
    }

    @Override
    public boolean evaluateDropCause(DropMetadata meta) {
        return this.handleOutcome(meta, root.evaluateDropCause(meta));
    }

    /**
     * Writes the tree to standard output, depth-first, with each node printed before its children.
     */
    public void printTree() {
        printTreeHelper(root, 0);
    }

    private void printTreeHelper(TreeNode node, int depth) {
        if (node == null) {
            return;
        }

        // Two spaces of indent for each level: depth 0 has none and depth 2 has four.
        String indentation = String.join("", Collections.nCopies(depth * 2, " "));
        if (node instanceof ConditionNode) {
            ConditionNode conditionNode = (ConditionNode) node;
            System.out.println(indentation + "Condition: " + conditionNode.getCondition());
        } else if (node instanceof OperatorNode) {
            OperatorNode operatorNode = (OperatorNode) node;
            System.out.println(indentation + "Operator: " + operatorNode.getOperator());
        }

        printTreeHelper(node.getLeft(), depth + 1);
        printTreeHelper(node.getRight(), depth + 1);
    }

    @Data
    private static abstract class TreeNode {
        protected TreeNode left;
        protected TreeNode right;

        public abstract boolean evaluateEntity(AbstractEntity target);

        public abstract boolean evaluateToEntity(SkillMetadata data, AbstractEntity target);

        public abstract boolean evaluateToEntity(AbstractEntity base, AbstractEntity target);

        public abstract boolean evaluateToLocation(AbstractEntity base, AbstractLocation location);

        public abstract boolean evaluateCaster(SkillMetadata meta);

        public abstract boolean evaluateTrigger(SkillMetadata meta);

        public abstract boolean evaluateTargets(SkillMetadata meta);

        public abstract boolean evaluateRandomSpawnPoint(RandomSpawnPoint rsp);

        public abstract boolean evaluateSpawner(MythicSpawner spawner, AbstractLocation spawnLocation);

        public abstract boolean evaluateDropper(DropMetadata meta);

        public abstract boolean evaluateDropCause(DropMetadata meta);
    }

    /**
     * A leaf node. Its left and right are never set, so they stay null, and every method passes
     * the same arguments to the wrapped condition.
     */
    @Getter
    private static class ConditionNode extends TreeNode {
        /**
         * Holds whatever getCondition returned for the leaf text, with no null check.
         */
        private final SkillCondition condition;

        public ConditionNode(SkillCondition condition) {
            this.condition = condition;
        }

        @Override
        public boolean evaluateEntity(final AbstractEntity target) {
            return condition.evaluateEntity(target);
        }

        @Override
        public boolean evaluateToEntity(final SkillMetadata data, final AbstractEntity target) {
            return condition.evaluateToEntity(data, target);
        }

        @Override
        public boolean evaluateToEntity(final AbstractEntity base, final AbstractEntity target) {
            return condition.evaluateToEntity(base, target);
        }

        @Override
        public boolean evaluateToLocation(AbstractEntity base, AbstractLocation location) {
            return condition.evaluateToLocation(base, location);
        }

        @Override
        public boolean evaluateCaster(SkillMetadata meta) {
            return condition.evaluateCaster(meta);
        }

        @Override
        public boolean evaluateTrigger(SkillMetadata meta) {
            return condition.evaluateTrigger(meta);
        }

        @Override
        public boolean evaluateTargets(SkillMetadata meta) {
            return condition.evaluateTargets(meta);
        }

        @Override
        public boolean evaluateRandomSpawnPoint(RandomSpawnPoint rsp) {
            return condition.evaluateRandomSpawnPoint(rsp);
        }

        @Override
        public boolean evaluateSpawner(MythicSpawner spawner, AbstractLocation spawnLocation) {
            return condition.evaluateSpawner(spawner, spawnLocation);
        }

        @Override
        public boolean evaluateDropper(DropMetadata meta) {
            return condition.evaluateDropper(meta);
        }

        @Override
        public boolean evaluateDropCause(DropMetadata meta) {
            return condition.evaluateDropCause(meta);
        }
    }

    /**
     * An inner node that always gets both children from buildTree before any evaluation runs.
     */
    @Data
    private static class OperatorNode extends TreeNode {
        private final Operator operator;

        public OperatorNode(Operator operator) {
            this.operator = operator;
        }

        @Override
        public boolean evaluateEntity(AbstractEntity target) {
            // Java's && and || short-circuit, so the right child runs only when the left cannot
            // decide the result. For AND, a false left side skips the right. For OR, a true left
            // side skips it.
            if (operator == Operator.AND) {
                return left.evaluateEntity(target) && right.evaluateEntity(target);
            } else {
                return left.evaluateEntity(target) || right.evaluateEntity(target);
            }
        }

        @Override
        public boolean evaluateToEntity(SkillMetadata data, AbstractEntity target) {
            if (operator == Operator.AND) {
                return left.evaluateToEntity(data, target) && right.evaluateToEntity(data, target);
            } else {
                return left.evaluateToEntity(data, target) || right.evaluateToEntity(data, target);
            }
        }

        @Override
        public boolean evaluateToEntity(AbstractEntity base, AbstractEntity target) {
            if (operator == Operator.AND) {
                return left.evaluateToEntity(base, target) && right.evaluateToEntity(base, target);
            } else {
                return left.evaluateToEntity(base, target) || right.evaluateToEntity(base, target);
            }
        }

        @Override
        public boolean evaluateToLocation(AbstractEntity base, AbstractLocation location) {
            if (operator == Operator.AND) {
                return left.evaluateToLocation(base, location) && right.evaluateToLocation(base, location);
            } else {
                return left.evaluateToLocation(base, location) || right.evaluateToLocation(base, location);
            }
        }

        @Override
        public boolean evaluateCaster(SkillMetadata meta) {
            if (operator == Operator.AND) {
                return left.evaluateCaster(meta) && right.evaluateCaster(meta);
            } else {
                return left.evaluateCaster(meta) || right.evaluateCaster(meta);
            }
        }

        @Override
        public boolean evaluateTrigger(SkillMetadata meta) {
            if (operator == Operator.AND) {
                return left.evaluateTrigger(meta) && right.evaluateTrigger(meta);
            } else {
                return left.evaluateTrigger(meta) || right.evaluateTrigger(meta);
            }

        }

        /**
         * Left runs first on the same meta. Any change the left branch makes to meta's targets is
         * therefore seen by the right branch.
         */
        @Override
        public boolean evaluateTargets(SkillMetadata meta) {
            if (operator == Operator.AND) {
                return left.evaluateTargets(meta)
                        && right.evaluateTargets(meta);
            } else {
                return left.evaluateTargets(meta)
                        || right.evaluateTargets(meta);
            }

        }

        @Override
        public boolean evaluateRandomSpawnPoint(RandomSpawnPoint rsp) {
            if (operator == Operator.AND) {
                return left.evaluateRandomSpawnPoint(rsp) && right.evaluateRandomSpawnPoint(rsp);
            } else {
                return left.evaluateRandomSpawnPoint(rsp) || right.evaluateRandomSpawnPoint(rsp);
            }
        }

        @Override
        public boolean evaluateSpawner(MythicSpawner spawner, AbstractLocation spawnLocation) {
            if (operator == Operator.AND) {
                return left.evaluateSpawner(spawner, spawnLocation) && right.evaluateSpawner(spawner, spawnLocation);
            } else {
                return left.evaluateSpawner(spawner, spawnLocation) || right.evaluateSpawner(spawner, spawnLocation);
            }
        }

        @Override
        public boolean evaluateDropper(DropMetadata meta) {
            if (operator == Operator.AND) {
                return left.evaluateDropper(meta) && right.evaluateDropper(meta);
            } else {
                return left.evaluateDropper(meta) || right.evaluateDropper(meta);
            }
        }

        /**
         * Follows the same left-then-right short-circuit pattern as the other evaluate methods.
         */
        @Override
        public boolean evaluateDropCause(DropMetadata meta) {
            if (operator == Operator.AND) {
                return left.evaluateDropCause(meta) && right.evaluateDropCause(meta);
            } else {
                return left.evaluateDropCause(meta) || right.evaluateDropCause(meta);
            }
        }
    }

}
