package guie;

import guie.node.Node;

/**
Specification, or part of Specification for a component a or a group of components 
forming a line or token of the command line .
*/
public class Spec  {  
 /**
  * Every accessor delegates to this node.
  */
 Node node;
 
 public Spec(Node node) {
  this.node = node;
 }
 
 // info specification ..?
 public boolean isInfo() {
  return node.isInfo();
 }

 // token to be prefixed to the argument..?
 public String getPrefix() {
  return node.getPrefix();
 }
 
 public String toString() {
  return node.toString();
 }
 
 public String getName() {
  return node.getName();
 }

 public Node getNode() {
  return node;
 }
 
}
