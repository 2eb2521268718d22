/*
 * Command-line entry point: the first argument is the path of the XML automaton, the second
 * selects the output, and --sharpe also takes a project name and a model name. A missing or
 * unknown option prints usage and exits with status 1.
 */
package org.obnotec.idesparser;

import java.io.File;

public class Main {

    public static void main(String[] args) {
     
        
      
        // printHelpMessage calls System.exit, so args[0] below is read only when an argument
        // exists.
        if(args.length < 1) {
           printHelpMessage();
        }
        
      String fileName = args[0];
            
      Automata automata = new Automata(new File(fileName));
        
      
      if(args.length>=2) {
          String option = args[1];
          switch(option) {
              case "--mathematica":
                  automata.printMathematicaCode();
                  break;
              case "--mathematica9":
                  // The flag must be set before printMathematicaCode builds the matrix, because
                  // the diagonals depend on it.
                  automata.setMathematica9(true);
                  automata.printMathematicaCode();
                  break;
              case "--linearsystem":
                  automata.printLinearSystem();
                  break;
              
              case "--sharpe":
                  // With fewer than four arguments there is no break, so control falls into
                  // default and prints usage.
                  if(args.length>=4) {
                      String projectName = args[2];
                      String modelName = args[3];
                      automata.generateSharpeCode(projectName, modelName);
                      break;
                  }
              default: printHelpMessage();
                       break;
          }
      }else
          printHelpMessage();
        
      
    }

    private static void printHelpMessage() {
       System.out.println("Usage mode:");
       System.out.println("java -jar IDESParser.jar < file name.xmd> --mathematica");
       System.out.println("or:");
       System.out.println("java -jar IDESParser.jar < file name.xmd> --mathematica9");
       System.out.println("or:");
       System.out.println("java -jar IDESParser.jar < file name.xmd> --linearsystem");
       System.out.println("or:");
       System.out.println("java -jar IDESParser.jar < file name.xmd> --sharpe <sharpe project name> <sharpe model name> ");
      
        // Status 1 is used for every help display, including the one reached after an unknown
        // option.
        System.exit(1);
    }

}
